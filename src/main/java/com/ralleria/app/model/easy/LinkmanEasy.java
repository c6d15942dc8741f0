/*
 * Lightweight contact record with id, name, nickName and mobile, plus static helpers that reduce a
 * list of these records to one field each. Each list helper returns an empty list for a null or
 * empty input. Each array helper converts the result of the matching list helper.
 */
package com.ralleria.app.model.easy;

import com.ralleria.app.model.base.Base;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkmanEasy extends Base {

	private static final long serialVersionUID = -4730179717233906908L;

	public String id;
	public String name;
	public String nickName;
	public String mobile;

	/**
	 * Keeps input order and copies null ids as they are, so the result has one entry per record.
	 */
	public static List<String> getIdList(List<LinkmanEasy> list) {
		List<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasy linkman : list) {
				tempList.add(linkman.id);
			}
		}
		return tempList;
	}

	public static String[] getIds(List<LinkmanEasy> list) {
		List<String> tempList = LinkmanEasy.getIdList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	public static List<String> getNameList(List<LinkmanEasy> list) {
		List<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasy linkman : list) {
				tempList.add(linkman.name);
			}
		}
		return tempList;
	}

	public static String[] getNames(List<LinkmanEasy> list) {
		List<String> tempList = LinkmanEasy.getNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * Uses nickName when it is non-empty and name otherwise, so for a non-empty input the output
	 * has the same size as the input.
	 */
	public static ArrayList<String> getNickNameList(List<LinkmanEasy> list) {
		ArrayList<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasy linkman : list) {
				tempList.add(StringUtils.isNotEmpty(linkman.nickName) ? linkman.nickName
						: linkman.name);
			}
		}
		return tempList;
	}

	public static String[] getNickNames(List<LinkmanEasy> list) {
		List<String> tempList = LinkmanEasy.getNickNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * Skips records whose mobile is empty, so positions may not line up with the input: three
	 * records where the second has no mobile give two numbers.
	 */
	public static ArrayList<String> getMobileList(List<LinkmanEasy> list) {
		ArrayList<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (LinkmanEasy linkman : list) {
				if (StringUtils.isNotEmpty(linkman.mobile)) {
					tempList.add(linkman.mobile);
				}
			}
		}
		return tempList;
	}

	public static String[] getMobiles(List<LinkmanEasy> list) {
		List<String> tempList = LinkmanEasy.getMobileList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

}
