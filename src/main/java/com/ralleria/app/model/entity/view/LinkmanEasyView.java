/*
 * Holds a reduced contact (id, name, nickname and mobile) parsed from one JSON object, plus static
 * helpers that project a list of contacts into lists or arrays of those values. Each array helper
 * takes the result of the matching list helper and copies it into a String array, so the two forms
 * hold the same values. A null or empty input list gives an empty result, not null.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Base;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description 联系人(精简版)
 * 
 */
public class LinkmanEasyView extends Base {

	private static final long serialVersionUID = -102899386305405732L;

	private String id;

	private String name;

	private String nickName;

	private String mobile;

	public LinkmanEasyView() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Missing keys become empty strings through optString. A null object is caught and rethrown as
	 * an AppException.
	 */
	public static LinkmanEasyView parse(JSONObject tempObject) throws AppException {
		try {
			LinkmanEasyView linkman = new LinkmanEasyView();
			linkman.id = tempObject.optString("id");
			linkman.name = tempObject.optString("name");
			linkman.nickName = tempObject.optString("nickName");
			linkman.mobile = tempObject.optString("mobile");
			return linkman;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
	
	/**
	 * Adds one entry per contact in input order, empty ids included, so each position matches the
	 * input list. getNameList below works the same way.
	 */
	public static List<String> getIdList(List<LinkmanEasyView> list) {
		List<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasyView linkman : list) {
				tempList.add(linkman.getId());
			}
		}
		return tempList;
	}
	
	/**
	 * Sizing the array to the list lets toArray fill and return that same array.
	 */
	public static String[] getIds(List<LinkmanEasyView> list) {
		List<String> tempList = LinkmanEasyView.getIdList(list);
		return tempList.toArray(new String[tempList.size()]);
	}
	
	public static List<String> getNameList(List<LinkmanEasyView> list) {
		List<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasyView linkman : list) {
				tempList.add(linkman.getName());
			}
		}
		return tempList;
	}

	public static String[] getNames(List<LinkmanEasyView> list) {
		List<String> tempList = getNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}
	
	/**
	 * Each contact contributes its nickname, or its name when the nickname is empty. For example,
	 * nickname "" with name "n1" gives "n1".
	 */
	public static ArrayList<String> getNickNameList(List<LinkmanEasyView> list) {
		ArrayList<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasyView linkman : list) {
				tempList.add(StringUtils.isNotEmpty(linkman.getNickName()) ? linkman.getNickName() : linkman.getName());
			}
		}
		return tempList;
	}

	public static String[] getNickNames(List<LinkmanEasyView> list) {
		List<String> tempList = getNickNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * Contacts with an empty mobile are skipped, so the result can be shorter than the input and
	 * its indexes need not match it. For example, mobiles "", "138", "" give just ["138"].
	 */
	public static ArrayList<String> getMobileList(List<LinkmanEasyView> list) {
		ArrayList<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasyView linkman : list) {
				if (StringUtils.isNotEmpty(linkman.getMobile())) {
					tempList.add(linkman.getMobile());
				}
			}
		}
		return tempList;
	}
	
	public static String[] getMobiles(List<LinkmanEasyView> list) {
		List<String> tempList = getMobileList(list);
		return tempList.toArray(new String[tempList.size()]);
	}
}
