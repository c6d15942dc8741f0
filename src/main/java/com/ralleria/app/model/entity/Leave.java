/*
 * Builds a leave request from a server JSON reply: number, category, reason text, start and end
 * times, day count, approver, lock flag and form state. It also fills inherited fields such as
 * salerId and answerCount. parse(String) unwraps the envelope and passes "data" to
 * parse(JSONObject). The state arrives as a LeaveEnum constant name plus a separate display name,
 * and both are stored.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 考勤请假
 *
 */
public class Leave extends CommentEntity {

	private static final long serialVersionUID = -8017227280344654760L;

	// 流水编号
	private String no;
	// 请假类别ID
	private String categoryId;
	// 请假类别name
	private String categoryName;
	// 请假说明
	private String content;
	// 开始时间
	private String startTime;
	// 结束时间
	private String endTime;
	// 请假天数
	private double dayNum;
	// 审批人ID
	private String approverId;
	// 审批人Name
	private String approverName;
	private String approverFace;
	// 是否锁定
	private int ifLock;
	// 单据状态
	private EnumManage.LeaveEnum formState;
	/**
	 * Read from its own JSON key, independently of formState, so the two values are never checked
	 * against each other.
	 */
	private String formStateName;


	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public double getDayNum() {
		return dayNum;
	}

	public void setDayNum(double dayNum) {
		this.dayNum = dayNum;
	}

	public String getApproverId() {
		return approverId;
	}

	public void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	public String getApproverName() {
		return approverName;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	public String getApproverFace() {
		return approverFace;
	}

	public void setApproverFace(String approverFace) {
		this.approverFace = approverFace;
	}

	public int getIfLock() {
		return ifLock;
	}

	public void setIfLock(int ifLock) {
		this.ifLock = ifLock;
	}

	public EnumManage.LeaveEnum getFormState() {
		return formState;
	}

	public void setFormState(EnumManage.LeaveEnum formState) {
		this.formState = formState;
	}

	public String getFormStateName() {
		return formStateName;
	}

	public void setFormStateName(String formStateName) {
		this.formStateName = formStateName;
	}

	/**
	 * Returns null for empty input or when "data" is absent or not an object. Failures are
	 * rethrown as AppException.json with the input text as message and the cause kept.
	 */
	public static Leave parse(String jsonString) throws AppException {
		Leave entity = null;
		Result res = null;
		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optJSONObject("result") != null) {
					res = Result.parse(jsonObject.getJSONObject("result"));
				}
				if (jsonObject.optJSONObject("data") != null) {
					entity = parse(jsonObject.getJSONObject("data"));
				}

				if (res != null && entity != null) {
					entity.result = res;
				}
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(jsonString, e));
		}

		return entity;
	}

	public static Leave parse(JSONObject tempObject) throws AppException {
		Leave entity = null;
		try {
			entity = new Leave();
			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				entity.createrFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("createrFace");
			}
			entity.salerId = tempObject.optString("salerId");
			entity.salerName = tempObject.optString("salerName");
			// Each face value (creater, saler, approver) gets the same download prefix, and only
			// when present; otherwise that field keeps its prior value.
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace"))) {
				entity.salerFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("salerFace");
			}
			// formState must be the exact name of a LeaveEnum constant. valueOf throws
			// IllegalArgumentException for any other text, and the catch turns that into
			// AppException, so one unknown state fails the whole parse. Empty or missing text
			// leaves formState null.
			if (StringUtils.isNotEmpty(tempObject.optString("formState"))) {
				entity.setFormState(EnumManage.LeaveEnum.valueOf(tempObject.getString("formState")));
			}
			entity.setFormStateName(tempObject.optString("formStateName"));
			entity.setNo(tempObject.optString("no"));
			entity.setCategoryId(tempObject.optString("categoryId"));
			entity.setCategoryName(tempObject.optString("categoryName"));
			entity.setContent(tempObject.optString("content"));
			entity.setStartTime(tempObject.optString("startTime"));
			entity.setEndTime(tempObject.optString("endTime"));
			// optDouble with default 0 gives 0 for a missing or unparseable dayNum. Half a day
			// sent as "0.5" or as 0.5 reads as 0.5 either way.
			entity.setDayNum(tempObject.optDouble("dayNum",0));
			entity.setApproverId(tempObject.optString("approverId"));
			entity.setApproverName(tempObject.optString("approverName"));
			if (StringUtils.isNotEmpty(tempObject.optString("approverFace"))) {
				entity.setApproverFace("http://files.example/us/com/file.action?keyId=" + tempObject.getString("approverFace"));
			}
			// ifLock and answerCount go through optString and then StringUtils.toInt with 0 as the
			// default argument. Values sent as text or as JSON numbers therefore both reach toInt
			// as text.
			entity.setIfLock(StringUtils.toInt(tempObject.optString("ifLock"), 0));
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
		} catch (Exception e) {
			throw AppException.json(e);
		}

		return entity;
	}
}
