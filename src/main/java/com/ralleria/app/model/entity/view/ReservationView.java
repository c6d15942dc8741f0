/*
 * Builds reservation views from server JSON and holds them as plain beans with getters and
 * setters. The string parse reads an envelope that may hold "result" and "data" objects. It passes
 * "data" to the JSONObject parse and then attaches the parsed result to the built view. The
 * JSONObject parse fills the inherited record fields (id, dates, creator, saler, answer count) and
 * this class's own fields, turns face keys into file-service addresses, maps the state name to an
 * enum constant, and collects visiting users through UserEasyView.parse.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName:    ReservationView
 * @Description:预约view
 */
public class ReservationView extends CommentEntity {

	private static final long serialVersionUID = -8852217302491573451L;

	/** 编号 */
	private String no;

	/** 客户id */
	private String clientId;

	/** 客户名称 */
	private String clientName;

	/** 商谈id */
	private String negotiationId;

	/** 商谈名称 */
	private String negotiationName;

	/** 方式id */
	private String wayId;

	/** 方式名称 */
	private String wayName;

	/** 开始时间 */
	private String perTime;

	/** 结束时间 */
	private String endTime;

	/** 主题 */
	private String subject;

	/** 拼音首字母 */
	private String pinYinHead;

	/** 拼音 */
	private String pinYin;

	/** 内容 */
	private String content;

	/** 拜访人 */
	private List<UserEasyView> visitMan;

	/** 商谈来源id */
	private String negotiationFrom;

	/** 商谈来源名称 */
	private String negotiationFromName;

	/** 是否是我的 */
	private boolean ismycase;

	/** 预约状态 */
	private EnumManage.ReservationEnum formState;

	/** 预约状态名称 */
	private String formStateName;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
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

	public String getNegotiationId() {
		return negotiationId;
	}

	public void setNegotiationId(String negotiationId) {
		this.negotiationId = negotiationId;
	}

	public String getNegotiationName() {
		return negotiationName;
	}

	public void setNegotiationName(String negotiationName) {
		this.negotiationName = negotiationName;
	}

	public String getWayId() {
		return wayId;
	}

	public void setWayId(String wayId) {
		this.wayId = wayId;
	}

	public String getWayName() {
		return wayName;
	}

	public void setWayName(String wayName) {
		this.wayName = wayName;
	}

	public String getPerTime() {
		return perTime;
	}

	public void setPerTime(String perTime) {
		this.perTime = perTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<UserEasyView> getVisitMan() {
		return visitMan;
	}

	public void setVisitMan(List<UserEasyView> visitMan) {
		this.visitMan = visitMan;
	}

	public String getNegotiationFrom() {
		return negotiationFrom;
	}

	public void setNegotiationFrom(String negotiationFrom) {
		this.negotiationFrom = negotiationFrom;
	}

	public String getNegotiationFromName() {
		return negotiationFromName;
	}

	public void setNegotiationFromName(String negotiationFromName) {
		this.negotiationFromName = negotiationFromName;
	}

	public boolean getIsmycase() {
		return ismycase;
	}

	public void setIsmycase(boolean ismycase) {
		this.ismycase = ismycase;
	}

	public EnumManage.ReservationEnum getFormState() {
		return formState;
	}

	public void setFormState(EnumManage.ReservationEnum formState) {
		this.formState = formState;
	}

	public String getFormStateName() {
		return formStateName;
	}

	public void setFormStateName(String formStateName) {
		this.formStateName = formStateName;
	}

	/**
	 * @Title:        parse
	 * @Description:  json解析
	 * @param:        @param json
	 * @param:        @return
	 * @param:        @throws AppException
	 * @return:       ReservationView return
	 * @throws
	 */
	public static ReservationView parse(String json) throws AppException {
		// Stays null unless the input is non-empty and holds a "data" object, so callers must
		// handle a null return. An envelope with only "result" also returns null, and its result
		// is dropped.
		ReservationView reservation = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				// optJSONObject gives null both when the key is missing and when its value is not
				// an object, so a "result" sent as a string or array is ignored instead of
				// failing.
				if (object.optJSONObject("result") != null) {
					result = Result.parse(object.getJSONObject("result"));
				}
				if (object.optJSONObject("data") != null) {
					reservation = parse(object.getJSONObject("data"));
				}
				// The result can only be attached once the data parse has produced a view to hold
				// it.
				if (result != null && reservation != null) {
					reservation.result = result;
				}
			}
		} catch (Exception e) {
			// The raw input text becomes the message of a new Exception, so the failing payload
			// travels with the error. Whatever Exception is raised inside, including one from the
			// nested parse, becomes its cause.
			throw AppException.json(new Exception(json, e));
		}
		return reservation;
	}

	/**
	 * @Title:        parse
	 * @Description:  json解析
	 * @param:        @param tempObject
	 * @param:        @return
	 * @param:        @throws AppException
	 * @return:       ReservationView return
	 * @throws
	 */
	public static ReservationView parse(JSONObject tempObject)
			throws AppException {
		try {
			// Every field is read with opt* calls, which in org.json return an empty string, false
			// or the given default for a missing key instead of throwing. Only the guarded
			// getString calls and the enum lookup can fail here.
			ReservationView reservation = new ReservationView();
			reservation.id = tempObject.optString("id");
			reservation.createDate = tempObject.optString("createDate");
			reservation.modifyDate = tempObject.optString("modifyDate");
			reservation.createrId = tempObject.optString("createrId");
			reservation.createrName = tempObject.optString("createrName");
			// The face value is a file key. When it is non-empty it is appended to a fixed
			// file-service prefix to form an address; otherwise createrFace is not assigned at
			// all.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				reservation.createrFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			reservation.salerId = tempObject.optString("salerId");
			reservation.salerName = tempObject.optString("salerName");
			// Same key-to-address rule as the creator face, applied to the saler.
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				reservation.salerFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("salerFace");
			// valueOf needs the exact name of a ReservationEnum constant. An unmatched name throws
			// IllegalArgumentException, which the catch turns into an AppException, so no view is
			// returned. A missing or empty state leaves formState null.
			if (StringUtils.isNotEmpty(tempObject.optString("formState")))
				reservation.formState = EnumManage.ReservationEnum.valueOf(tempObject
						.getString("formState"));
			// The display name is read on its own and is not derived from formState.
			reservation.formStateName = tempObject.optString("formStateName");
			reservation.clientId = tempObject.optString("clientId");
			reservation.clientName = tempObject.optString("clientName");
			reservation.negotiationId = tempObject.optString("negotiationId");
			reservation.negotiationName = tempObject
					.optString("negotiationName");
			reservation.no = tempObject.optString("no");
			reservation.wayId = tempObject.optString("wayId");
			reservation.wayName = tempObject.optString("wayName");
			reservation.perTime = tempObject.optString("perTime");
			reservation.endTime = tempObject.optString("endTime");
			reservation.subject = tempObject.optString("subject");
			reservation.pinYinHead = tempObject.optString("pinYinHead");
			reservation.pinYin = tempObject.optString("pinYin");
			reservation.content = tempObject.optString("content");
			reservation.negotiationFrom = tempObject
					.optString("negotiationFrom");
			reservation.negotiationFromName = tempObject
					.optString("negotiationFromName");
			// A missing or non-boolean "ismycase" gives false.
			reservation.ismycase = tempObject.optBoolean("ismycase", false);
			// The count is read as text and converted by StringUtils.toInt, with 0 passed as the
			// fallback.
			reservation.answerCount = StringUtils.toInt(
					tempObject.optString("answerCount"), 0);
			
			JSONArray visitmanArray = tempObject.optJSONArray("visitMan");
			// An absent or empty array leaves visitMan null on the new instance. A non-empty array
			// always yields a list, which may be empty after filtering.
			if (visitmanArray != null && visitmanArray.length() > 0) {
				List<UserEasyView> visitmanList = new ArrayList<UserEasyView>();
				UserEasyView user = null;
				for (int i = 0; i < visitmanArray.length(); i++) {
					// Reset on every pass so that a skipped entry cannot reuse the previous user
					// and add it twice.
					user = null;
					if (!visitmanArray.isNull(i)) {
						// Entries that are JSON null or not objects, such as a bare string, are
						// skipped without error.
						if (visitmanArray.optJSONObject(i) != null) {
							user = UserEasyView.parse(visitmanArray
									.getJSONObject(i));
						}
					}
					// Users whose id fails the isNotEmpty check are dropped. Example: [{"id":"a"},
					// null, "x"] gives a one-element list holding user "a".
					if (user != null && StringUtils.isNotEmpty(user.getId())) {
						visitmanList.add(user);
					}
				}
				reservation.setVisitMan(visitmanList);
			}
			return reservation;
		} catch (Exception e) {
			// Any failure inside becomes an AppException via AppException.json. An entry that
			// makes UserEasyView.parse throw therefore fails the whole reservation rather than
			// being skipped.
			throw AppException.json(e);
		}
	}
}
