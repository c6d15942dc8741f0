/*
 * Builds user views from server JSON and holds them as beans with company, department and grouping
 * details. The string parse unwraps an envelope, passes its optional "data" object to the
 * JSONObject parse, and attaches the optional "result" afterwards. The JSONObject parse fills the
 * inherited id, date, creator, name and pinyin fields plus the user fields, and turns the creator
 * face and portrait keys into file-service addresses. Static helpers collect ids or names from a
 * list, in order, as lists or arrays.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.NameEntity;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName:    UserView
 * @Description: 用户view
 */
public class UserView extends NameEntity {

	private static final long serialVersionUID = 4984514252470617546L;

	/** uid */
	private String uid;

	/** 头像 */
	private String portrait;

	/** 分组 */
	private String groupHeader;

	/** 公司id */
	private String companyId;

	/** 公司名称 */
	private String companyName;

	/** 部门id */
	private String departmentId;

	/** 部门名称 */
	private String departmentName;

	/** 公司简称 */
	private String companySubName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getGroupHeader() {
		return groupHeader;
	}

	public void setGroupHeader(String groupHeader) {
		this.groupHeader = groupHeader;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getCompanySubName() {
		return companySubName;
	}

	public void setCompanySubName(String companySubName) {
		this.companySubName = companySubName;
	}

	/**
	 * @Title:        parse
	 * @Description:  json解析
	 * @param:        @param json
	 * @param:        @return
	 * @param:        @throws AppException
	 * @return:       UserView return
	 * @throws
	 */
	public static UserView parse(String json) throws AppException {
		// Null unless the input is non-empty and contains a "data" object; a "result" without data
		// is discarded.
		UserView userView = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if (object.optJSONObject("result") != null) {
					result = Result.parse(object.getJSONObject("result"));
				}
				if (object.optJSONObject("data") != null) {
					userView = parse(object.getJSONObject("data"));
				}
				if (result != null && userView != null) {
					userView.result = result;
				}
			}
		} catch (Exception e) {
			// The raw text becomes the message of the wrapped exception, so the failing payload
			// stays visible.
			throw AppException.json(new Exception(json, e));
		}
		return userView;
	}

	/**
	 * @Title:        parse
	 * @Description:  json解析
	 * @param:        @param tempObject
	 * @param:        @return
	 * @param:        @throws AppException
	 * @return:       UserView return
	 * @throws
	 */
	public static UserView parse(JSONObject tempObject) throws AppException {
		try {
			// All reads use opt* calls, so missing keys give empty strings instead of exceptions.
			// Failures here come from a null tempObject or from the guarded getString calls, and
			// both end as an AppException.
			UserView userView = new UserView();
			userView.id = tempObject.optString("id");
			userView.createDate = tempObject.optString("createDate");
			userView.modifyDate = tempObject.optString("modifyDate");
			userView.createrId = tempObject.optString("createrId");
			userView.createrName = tempObject.optString("createrName");
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				userView.createrFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			// No saler fields are read here, unlike the reservation and sign-in views.
			userView.uid = tempObject.optString("uid");
			userView.name = tempObject.optString("name");
			userView.pinYinHead = tempObject.optString("pinYinHead");
			userView.pinYin = tempObject.optString("pinYin");
			userView.groupHeader = tempObject.optString("groupHeader");
			userView.companyId = tempObject.optString("companyId");
			userView.companyName = tempObject.optString("companyName");
			userView.companySubName = tempObject.optString("companySubName");
			userView.departmentId = tempObject.optString("departmentId");
			userView.departmentName = tempObject.optString("departmentName");
			// A non-empty portrait key is appended to the fixed file-service prefix; an empty or
			// missing one leaves portrait null.
			if (StringUtils.isNotEmpty(tempObject.optString("portrait")))
				userView.portrait = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("portrait");
			return userView;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

	/**
	 * Returns the concrete ArrayList type. It adds one entry per user in input order, keeping null
	 * ids, and returns an empty list for null or empty input.
	 */
	public static ArrayList<String> getIdList(List<UserView> list) {
		ArrayList<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (UserView user : list) {
				tempList.add(user.getId());
			}
		}
		return tempList;
	}

	/**
	 * Example: users with ids "1", "2" and "3" give a three-element array in that order; a null
	 * list yields a zero-length array.
	 */
	public static String[] getIds(List<UserView> list) {
		List<String> tempList = getIdList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * Same rules as getIdList, reading the name inherited through NameEntity.
	 */
	public static ArrayList<String> getNameList(List<UserView> list) {
		ArrayList<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (UserView user : list) {
				tempList.add(user.getName());
			}
		}
		return tempList;
	}

	public static String[] getNames(List<UserView> list) {
		List<String> tempList = getNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}
}
