/*
 * Holds one community post read from a JSON response, adding client, business, subject, pinyin,
 * visitor and last-comment fields to those of CommentEntity. The string parse splits the envelope:
 * it reads the optional "result" object with Result.parse, builds the view from the "data" object
 * through the JSONObject parse, and attaches the result only when both exist. The JSONObject parse
 * copies each key, turns the creator face key into a file URL and builds the visitor list from
 * UserEasyView entries. A failure in either step reaches the caller as an AppException.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 动态
 * 
 */
public class CommunityView extends CommentEntity {

	private static final long serialVersionUID = -3970452207195867708L;

	private String clientId;

	private String clientName;

	private String businessId;

	private String businessName;

	private String no;

	private String subject;

	private String pinYinHead;

	private String pinYin;

	/**
	 * Null unless the JSON carried a non-empty visitMan array. In that case it holds only the
	 * entries kept by the filter in parse, so it can still be empty.
	 */
	private List<UserEasyView> visitMan;

	private String lastCommentTime;

	private String lastCommentText;

	private String lastCommentName;

	public CommunityView() {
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

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * These overrides send every pinyin read and write to the fields declared here, including
	 * calls made from superclass code, and parse fills these fields.
	 */
	@Override
	public String getPinYinHead() {
		return pinYinHead;
	}

	@Override
	public void setPinYinHead(String pinYinHead) {
		this.pinYinHead = pinYinHead;
	}

	@Override
	public String getPinYin() {
		return pinYin;
	}

	@Override
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public List<UserEasyView> getVisitMan() {
		return visitMan;
	}

	public void setVisitMan(List<UserEasyView> visitMan) {
		this.visitMan = visitMan;
	}

	public String getLastCommentTime() {
		return lastCommentTime;
	}

	public void setLastCommentTime(String lastCommentTime) {
		this.lastCommentTime = lastCommentTime;
	}

	public String getLastCommentText() {
		return lastCommentText;
	}

	public void setLastCommentText(String lastCommentText) {
		this.lastCommentText = lastCommentText;
	}

	public String getLastCommentName() {
		return lastCommentName;
	}

	public void setLastCommentName(String lastCommentName) {
		this.lastCommentName = lastCommentName;
	}

	/**
	 * Returns null for a null or empty string, and also when the envelope has no "data" object;
	 * for example, {"result":{...}} alone yields null and its result is never handed back.
	 * Malformed JSON is rethrown with the raw text as the message of the wrapped exception.
	 */
	public static CommunityView parse(String json) throws AppException {
		CommunityView community = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if (object.optJSONObject("result") != null) {
					result = Result.parse(object.getJSONObject("result"));
				}
				if (object.optJSONObject("data") != null) {
					community = parse(object.getJSONObject("data"));
				}
				// The result can only be attached once a view exists to carry it.
				if (result != null && community != null) {
					community.result = result;
				}
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(json, e));
		}
		return community;
	}

	/**
	 * Absent keys become empty strings through optString, not null. A null argument fails on its
	 * first read and is rethrown as an AppException.
	 */
	public static CommunityView parse(JSONObject tempObject) throws AppException {
		try {
			CommunityView community = new CommunityView();
			community.id = tempObject.optString("id");
			community.createDate = tempObject.optString("createDate");
			community.modifyDate = tempObject.optString("modifyDate");
			community.createrId = tempObject.optString("createrId");
			community.createrName = tempObject.optString("createrName");
			// The face value is a file key. Only a non-empty key is appended to the fixed file
			// prefix; otherwise createrFace keeps its inherited value.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				community.createrFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			}
			community.clientId = tempObject.optString("clientId");
			community.clientName = tempObject.optString("clientName");
			community.businessId = tempObject.optString("businessId");
			community.businessName = tempObject.optString("businessName");
			community.no = tempObject.optString("no");
			community.subject = tempObject.optString("subject");
			community.pinYinHead = tempObject
					.optString("pinYinHead");
			community.pinYin = tempObject.optString("pinYin");
			// The count is read as text, with 0 passed as the fallback to StringUtils.toInt.
			community.answerCount = StringUtils.toInt(
					tempObject.optString("answerCount"), 0);
			community.lastCommentText = tempObject
					.optString("lastCommentText");
			community.lastCommentTime = tempObject
					.optString("lastCommentTime");
			community.lastCommentName = tempObject
					.optString("lastCommentName");

			// optJSONArray gives null when visitMan is absent or is not an array, and visitMan is
			// then left unset.
			JSONArray visitmanArray = tempObject.optJSONArray("visitMan");
			if (visitmanArray != null && visitmanArray.length() > 0) {
				List<UserEasyView> visitmanList = new ArrayList<>();
				for (int i = 0; i < visitmanArray.length(); i++) {
					UserEasyView user = null;
					// Null slots and entries that are not objects are skipped without stopping the
					// loop. For example, in [null, 5, {...}] only the third element reaches
					// UserEasyView.parse.
					if (!visitmanArray.isNull(i)
							&& visitmanArray.optJSONObject(i) != null) {
						user = UserEasyView.parse(visitmanArray.getJSONObject(i));
					}
					// A parsed user is kept only if it has a non-empty id, so the list never holds
					// an entry without one.
					if (user != null && StringUtils.isNotEmpty(user.getId())) {
						visitmanList.add(user);
					}
				}
				community.setVisitMan(visitmanList);
			}

			return community;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

}
