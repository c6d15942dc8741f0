/*
 * Models a memo or reminder entry with its content, time window, people to remind and notice type,
 * and builds it from server JSON. The string parse unwraps the reply envelope, passes its "data"
 * object to the JSONObject parse and then attaches the envelope's "result". The JSONObject parse
 * fills the shared base fields and turns face keys into file-service URLs. It then builds the
 * reminder list from user views and maps the notice type name to its enum constant.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 备忘录
 * 
 */
public class Memorandum extends CommentEntity{
	private static final long serialVersionUID = -8017227280344654760L;
	private String no;
	private String content;// 告知和提醒的内容
	private String perTime;// 本原通知/提醒从时间
	private String endTime;// 本原通知/提醒到时间
	private String remark;// 业务员备注信息
	private List<UserEasyView> visitMan;// 提醒人
	private EnumManage.NoticeTypeEnum noticeType;// 提醒类型
	/**
	 * Neither parse method fills this field or visitmanIds below; only their setters write them.
	 */
	private String noticeTypeName;// 提醒类型
	private int ifPublic;// 是否公开
	private String visitmanIds;

	public String getVisitmanIds() {
		return visitmanIds;
	}

	public void setVisitmanIds(String visitmanIds) {
		this.visitmanIds = visitmanIds;
	}

	public String getNoticeTypeName() {
		return noticeTypeName;
	}

	public void setNoticeTypeName(String noticeTypeName) {
		this.noticeTypeName = noticeTypeName;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<UserEasyView> getVisitMan() {
		return visitMan;
	}

	public void setVisitMan(List<UserEasyView> visitMan) {
		this.visitMan = visitMan;
	}

	public EnumManage.NoticeTypeEnum getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(EnumManage.NoticeTypeEnum noticeType) {
		this.noticeType = noticeType;
	}

	public int getIfPublic() {
		return ifPublic;
	}

	public void setIfPublic(int ifPublic) {
		this.ifPublic = ifPublic;
	}

	public Memorandum() {

	}

	/**
	 * Null or empty input, or an envelope without a "data" object, yields null. Any error is
	 * rethrown as a JSON AppException that carries the raw text.
	 */
	public static Memorandum parse(String jsonString) throws AppException {
		Memorandum data = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optJSONObject("result") != null) {
					result = Result.parse(jsonObject.getJSONObject("result"));
				}

				if (jsonObject.optJSONObject("data") != null) {
					data = parse(jsonObject.getJSONObject("data"));
				}

				if (result != null && data != null) {
					data.result = result;
				}
			}

			return data;
		} catch (Exception e) {
			throw AppException.json(new Exception(jsonString, e));
		}
	}

	public static Memorandum parse(JSONObject tempObject) throws AppException {
		Memorandum tempdata = null;
		try {
			tempdata = new Memorandum();
			tempdata.id = tempObject.optString("id");
			tempdata.createDate = tempObject.optString("createDate");
			tempdata.modifyDate = tempObject.optString("modifyDate");
			tempdata.createrId = tempObject.optString("createrId");
			tempdata.createrName = tempObject.optString("createrName");
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				tempdata.createrFace = "http://files.example/api/file.action?keyId="
						+ tempObject.getString("createrFace");
			}
			tempdata.salerId = tempObject.optString("salerId");
			tempdata.salerName = tempObject.optString("salerName");
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace"))) {
				tempdata.salerFace = "http://files.example/api/file.action?keyId="
						+ tempObject.getString("salerFace");
			}
			tempdata.setNo(tempObject.optString("no"));
			tempdata.setPerTime(tempObject.optString("perTime"));
			tempdata.setEndTime(tempObject.optString("endTime"));
			tempdata.setContent(tempObject.optString("content"));
			tempdata.setRemark(tempObject.optString("remark"));

			// visitMan stays null, not an empty list, when the array is absent or empty. Entries
			// that are JSON null, that are not objects, or whose parsed view has an empty id are
			// dropped. For example, a three-entry array with one null entry yields a two-element
			// list.
			JSONArray visitManJsonData = tempObject.optJSONArray("visitMan");
			if (visitManJsonData != null && visitManJsonData.length() > 0) {
				List<UserEasyView> visitManList = new ArrayList<UserEasyView>();
				for (int i = 0; i < visitManJsonData.length(); i++) {
					UserEasyView data = null;
					if (!visitManJsonData.isNull(i)
							&& visitManJsonData.optJSONObject(i) != null) {
						data = UserEasyView.parse(visitManJsonData
								.getJSONObject(i));
					}
					if (data != null && StringUtils.isNotEmpty(data.getId())) {
						visitManList.add(data);
					}
				}

				tempdata.setVisitMan(visitManList);
			}

			// valueOf needs the exact constant name. An unknown name throws
			// IllegalArgumentException, which the catch turns into a JSON AppException, so the
			// whole memo fails to parse, not just its type.
			if (StringUtils.isNotEmpty(tempObject.optString("noticeType"))) {
				tempdata.setNoticeType(EnumManage.NoticeTypeEnum.valueOf(tempObject
						.getString("noticeType")));
			}

			// optInt gives 0 when ifPublic is missing or not numeric.
			tempdata.setIfPublic(tempObject.optInt("ifPublic"));
			// The count is read as text and converted with 0 passed as the fallback.
			tempdata.answerCount = StringUtils.toInt(
					tempObject.optString("answerCount"), 0);
		} catch (Exception e) {
			throw AppException.json(e);
		}

		return tempdata;
	}
}
