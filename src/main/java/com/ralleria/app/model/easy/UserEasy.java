/*
 * Lightweight user record with id, name and portrait, plus static helpers that turn a list of
 * users into a list or array of ids or of names. No helper reads portrait.
 */
package com.ralleria.app.model.easy;

import com.ralleria.app.model.base.Base;

import java.util.ArrayList;
import java.util.List;

public class UserEasy extends Base {

	private static final long serialVersionUID = -7905550411717475356L;

	public String id;
	public String name;
	public String portrait;

	/**
	 * Returns an empty list, never null, for a null or empty input; otherwise it returns one id
	 * per user in input order, with null ids included.
	 */
	public static List<String> getIdList(List<UserEasy> list) {
		List<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (UserEasy user : list) {
				tempList.add(user.id);
			}
		}
		return tempList;
	}

	public static String[] getIds(List<UserEasy> list) {
		List<String> tempList = UserEasy.getIdList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	public static List<String> getNameList(List<UserEasy> list) {
		List<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (UserEasy user : list) {
				tempList.add(user.name);
			}
		}
		return tempList;
	}

	public static String[] getNames(List<UserEasy> list) {
		List<String> tempList = UserEasy.getNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

}
