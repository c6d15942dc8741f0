/*
 * Turns a server JSON reply into a memo view with content, reminder and end times, visiting users,
 * a public flag and whether the current user handles it, on top of the common CommentEntity
 * fields. parse(String) reads the result/data envelope, attaches the result status and hands the
 * data object to parse(JSONObject), which fills the fields. Parse failures come out as
 * AppException.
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
 * 备忘实体类
 */
public class MemorandumView extends CommentEntity {
	private static final long serialVersionUID = 3531615240758661199L;
	private String no;//编号
	private String content;//内容
	private String perTime;//提醒时间
	private String endTime;//结束时间
	/**
	 * Stays null when the reply has no visitMan array or an empty one; a non-empty array sets the
	 * list, which can still end up empty after filtering.
	 */
	private List<UserEasyView> visitMan;//拜访人
	private int ifPublic;//是否公开0不公开 1公开
	private boolean ismycase;//是否经办人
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
	public List<UserEasyView> getVisitMan() {
		return visitMan;
	}
	public void setVisitMan(List<UserEasyView> visitMan) {
		this.visitMan = visitMan;
	}
	public int getIfPublic() {
		return ifPublic;
	}
	public void setIfPublic(int ifPublic) {
		this.ifPublic = ifPublic;
	}
	public boolean isIsmycase() {
		return ismycase;
	}
	public void setIsmycase(boolean ismycase) {
		this.ismycase = ismycase;
	}
	
	/**
	 * Returns null when the input fails the non-empty check or the envelope has no data object, so
	 * callers must check for null. The result is attached only when both parts exist. Failures are
	 * wrapped in an Exception whose message is the raw JSON.
	 */
	public static MemorandumView parse(String json)
			throws AppException {
		MemorandumView memorandumView = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if(object.optJSONObject("result") != null)
					result = Result.parse(object.getJSONObject("result"));
				/** 判断对象非空，并给memorandumView赋值 */
				if(object.optJSONObject("data") != null)
					memorandumView = parse(object.getJSONObject("data"));
				if(result != null && memorandumView != null){
					memorandumView.result = result;
				}
			}
			return memorandumView;
		} catch (Exception e) {
			throw AppException.json(new Exception(json, e));
		}
	}
	
	public static MemorandumView parse(JSONObject tempObject)
			throws AppException {
		try {
			MemorandumView memorandumView = new MemorandumView();
			memorandumView.id = tempObject.optString("id");
			memorandumView.createDate = tempObject.optString("createDate");
			memorandumView.modifyDate = tempObject.optString("modifyDate");
			memorandumView.createrId = tempObject.optString("createrId");
			memorandumView.createrName = tempObject.optString("createrName");
			// The face key is appended to a fixed download prefix only when present; an absent or
			// empty key leaves the inherited value as it was.
			if(StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				memorandumView.createrFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("createrFace");
			memorandumView.salerId = tempObject.optString("salerId");
			memorandumView.salerName = tempObject.optString("salerName");
			if(StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				memorandumView.salerFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("salerFace");
			memorandumView.setNo(tempObject.optString("no"));
			memorandumView.setPerTime(tempObject.optString("perTime"));
			memorandumView.setEndTime(tempObject.optString("endTime"));
			memorandumView.setContent(tempObject.optString("content"));
			/** 生成上门人*/
			JSONArray visitmanArray =  tempObject.optJSONArray("visitMan");
			if(visitmanArray != null && visitmanArray.length() > 0){
				List<UserEasyView> visitmanList = new ArrayList<UserEasyView>();
				for (int i = 0; i < visitmanArray.length(); i++) {
					UserEasyView user = null;
					// Null slots and non-object entries are skipped, and parsed users with an
					// empty id are dropped, so only object entries with an id are kept.
					if(!visitmanArray.isNull(i) && visitmanArray.optJSONObject(i) != null)
						user = UserEasyView.parse(visitmanArray.getJSONObject(i));
					if(user!=null&&StringUtils.isNotEmpty(user.getId())){
						visitmanList.add(user);
					}
				}
				memorandumView.setVisitMan(visitmanList);
			}
			// A missing ifPublic reads as 0 (not public) and a missing ismycase as false.
			memorandumView.setIfPublic(tempObject.optInt("ifPublic"));
			memorandumView.setIsmycase(tempObject.optBoolean("ismycase", false));
			// answerCount may arrive as a number or a string; it is converted through its string
			// form with 0 passed as the fallback.
			memorandumView.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			return memorandumView;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
	
}
