/*
 * Holds a lightweight user reference (id, uid, name, portrait address) built from a JSON object.
 * Static helpers pull ids or names out of a list of these, as a list or an array. ReservationView
 * parses each visiting user with it and keeps only those with an id.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Base;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName:    UserEasyView
 * @Description: 用户view
 */
public class UserEasyView extends Base {

	private static final long serialVersionUID = 25588463271001427L;

	/** id */
	private String id;

	/** uid */
	private String uid;

	/** 名称 */
	private String name;

	/** 头像 */
	private String portrait;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * @Title:        parse
	 * @Description:  json解析
	 * @param:        @param tempObject
	 * @param:        @return
	 * @param:        @throws AppException
	 * @return:       UserEasyView return
	 * @throws
	 */
	public static UserEasyView parse(JSONObject tempObject) throws AppException {
		try {
			UserEasyView userEasyView = new UserEasyView();
			userEasyView.id = tempObject.optString("id");
			userEasyView.uid = tempObject.optString("uid");
			userEasyView.name = tempObject.optString("name");
			// A non-empty portrait key is appended to the fixed file-service prefix; otherwise
			// portrait stays null.
			if (StringUtils.isNotEmpty(tempObject.optString("portrait")))
				userEasyView.portrait = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("portrait");
			return userEasyView;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

	public static List<String> getIdList(List<UserEasyView> list) {
		// Keeps the order of the input list and adds one entry per element, even when that
		// element's id is null. A null or empty list gives an empty, non-null list.
		List<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (UserEasyView user : list) {
				tempList.add(user.getId());
			}
		}
		return tempList;
	}

	public static String[] getIds(List<UserEasyView> list) {
		// Example: users with ids "a" and "b" give the array {"a","b"}; a null list gives a
		// zero-length array.
		List<String> tempList = getIdList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	public static List<String> getNameList(List<UserEasyView> list) {
		// Same rules as getIdList, reading each user's name instead of its id.
		List<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (UserEasyView user : list) {
				tempList.add(user.getName());
			}
		}
		return tempList;
	}

	public static String[] getNames(List<UserEasyView> list) {
		List<String> tempList = getNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}
}
