/*
 * Holds one contact read from a JSON response (client, nickname, group header, duty and mobile, on
 * top of the CommentEntity fields) and offers static helpers that project contact lists. The
 * string parse reads the optional "result" object with Result.parse and the "data" object with the
 * JSONObject parse, and links them only when both exist. The JSONObject parse copies each key and
 * turns the face keys into file URLs. Each array helper converts the output of its list helper,
 * and null or empty inputs give empty results.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description 联系人
 * 
 */
public class LinkmanView extends CommentEntity {

	private static final long serialVersionUID = 800808865233072373L;

	private String clientId;

	private String clientName;

	private String nickName;

	private String groupHeader;

	private String duty;

	private String mobile;

	public LinkmanView() {
		super();
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGroupHeader() {
		return groupHeader;
	}

	public void setGroupHeader(String groupHeader) {
		this.groupHeader = groupHeader;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Returns null for a null or empty string, or when "data" is missing, even if "result" is
	 * present. Failures are rethrown with the raw JSON as the message of the wrapped exception.
	 */
	public static LinkmanView parse(String json) throws AppException {
		LinkmanView linkman = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if (object.optJSONObject("result") != null) {
					result = Result.parse(object.getJSONObject("result"));
				}
				if (object.optJSONObject("data") != null) {
					linkman = parse(object.getJSONObject("data"));
				}
				// The result is attached only when a contact view was built to hold it.
				if (result != null && linkman != null) {
					linkman.result = result;
				}
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(json, e));
		}
		return linkman;
	}

	/**
	 * optString turns absent keys into empty strings. A null argument fails on its first read and
	 * is rethrown as an AppException.
	 */
	public static LinkmanView parse(JSONObject tempObject) throws AppException {
		try {
			LinkmanView linkman = new LinkmanView();
			linkman.id = tempObject.optString("id");
			linkman.createDate = tempObject.optString("createDate");
			linkman.modifyDate = tempObject.optString("modifyDate");
			linkman.createrId = tempObject.optString("createrId");
			linkman.createrName = tempObject.optString("createrName");
			// A non-empty face key is appended to the fixed file prefix; otherwise the field keeps
			// its default. The saler face follows the same rule.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				linkman.createrFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			}
			linkman.salerId = tempObject.optString("salerId");
			linkman.salerName = tempObject.optString("salerName");
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace"))) {
				linkman.salerFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("salerFace");
			}
			linkman.clientId = tempObject.optString("clientId");
			linkman.clientName = tempObject.optString("clientName");
			// name, pinYinHead and pinYin are not declared in this class, so these writes fill
			// inherited fields.
			linkman.name = tempObject.optString("name");
			linkman.pinYinHead = tempObject.optString("pinYinHead");
			linkman.pinYin = tempObject.optString("pinYin");
			linkman.groupHeader = tempObject.optString("groupHeader");
			linkman.nickName = tempObject.optString("nickName");
			linkman.duty = tempObject.optString("duty");
			linkman.mobile = tempObject.optString("mobile");

			// The count is read as text and falls back to 0 through StringUtils.toInt.
			linkman.answerCount = StringUtils.toInt(
					tempObject.optString("answerCount"), 0);
			return linkman;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

	/**
	 * Adds one id per contact in input order, empty ones included, so positions line up with the
	 * input. getNameList below does the same for names.
	 */
	public static ArrayList<String> getIdList(List<LinkmanView> list) {
		ArrayList<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanView linkman : list) {
				tempList.add(linkman.getId());
			}
		}
		return tempList;
	}

	public static String[] getIds(List<LinkmanView> list) {
		List<String> tempList = LinkmanView.getIdList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	public static ArrayList<String> getNameList(List<LinkmanView> list) {
		ArrayList<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanView linkman : list) {
				tempList.add(linkman.getName());
			}
		}
		return tempList;
	}

	public static String[] getNames(List<LinkmanView> list) {
		List<String> tempList = getNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * Uses the nickname when it is non-empty and the name otherwise, so there is still one entry
	 * per contact. For example, nickname "" with name "n1" yields "n1".
	 */
	public static ArrayList<String> getNickNameList(List<LinkmanView> list) {
		ArrayList<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanView linkman : list) {
				tempList.add(StringUtils.isNotEmpty(linkman.getNickName()) ? linkman.getNickName() : linkman.getName());
			}
		}
		return tempList;
	}

	public static String[] getNickNames(List<LinkmanView> list) {
		List<String> tempList = getNickNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * Skips contacts whose mobile is empty, so the result can be shorter than the input and need
	 * not align with it. For example, mobiles "", "138" give ["138"].
	 */
	public static ArrayList<String> getMobileList(List<LinkmanView> list) {
		ArrayList<String> tempList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (LinkmanView linkman : list) {
				if (StringUtils.isNotEmpty(linkman.getMobile())) {
					tempList.add(linkman.getMobile());
				}
			}
		}
		return tempList;
	}

	public static String[] getMobiles(List<LinkmanView> list) {
		List<String> tempList = getMobileList(list);
		return tempList.toArray(new String[tempList.size()]);
	}
}
