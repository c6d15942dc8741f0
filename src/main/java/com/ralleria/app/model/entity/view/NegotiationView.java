/*
 * Maps a negotiation record from the server's JSON reply into a view object. The object holds the
 * linked merchant and opportunity, the channel, the subject, pinyin search keys, the time span,
 * visiting users, the source, the form state and a submit flag, plus the common CommentEntity
 * fields. parse(String) unwraps the result/data envelope and passes the data object to
 * parse(JSONObject), which builds a new instance and sets each field from its key. The form state
 * is turned into an EnumManage.NegotiationEnum constant by name, so the server's state strings
 * must match the constant names exactly. Parsing errors surface as AppException.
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
 * 洽谈单实体类
 */
public class NegotiationView extends CommentEntity {
	private static final long serialVersionUID = -221377461985823905L;
	private String clientId;//商户编号
	private String clientName;//商户名称
	private String reservationId;//机会编号
	private String reservationName;//机会名称
	private String no;//编号
	private String wayId;//途径编号
	private String wayName;//途径名称
	private String subject;//主题
	private String pinYin;//拼音
	private String pinYinHead;//拼音首字母
	private String startTime;//开始时间
	private String endTime;//结束时间
	/**
	 * Null when the reply has no visitMan array or an empty one; otherwise it is set, possibly to
	 * an empty list after filtering.
	 */
	private List<UserEasyView> visitMan;//上门人
	private String negotiationFrom;//洽谈来源
	private String negotiationFromName;//洽谈来源名称
	private boolean ismycase;//是否经办人
	/**
	 * Null when the reply has no formState; otherwise it is the constant whose name equals the
	 * JSON string.
	 */
	private EnumManage.NegotiationEnum formState;//单据状态
	private int flag;//(1：提交时添加:1 无附件 2 数据不完整 0默认)
	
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
	public String getReservationId() {
		return reservationId;
	}
	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}
	public String getReservationName() {
		return reservationName;
	}
	public void setReservationName(String reservationName) {
		this.reservationName = reservationName;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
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
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * These accessors override the base type's, so code that holds this object as a CommentEntity
	 * reads the pinYin and pinYinHead fields declared here.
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
	public boolean isIsmycase() {
		return ismycase;
	}
	public void setIsmycase(boolean ismycase) {
		this.ismycase = ismycase;
	}
	public EnumManage.NegotiationEnum getFormState() {
		return formState;
	}
	public void setFormState(EnumManage.NegotiationEnum formState) {
		this.formState = formState;
	}
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Yields null when the input fails the non-empty check or holds no data object. The status
	 * from result is copied onto the view only when both parts are present. Failures are wrapped
	 * with the raw JSON text as message, so the bad reply shows in the error.
	 */
	public static NegotiationView parse(String json)
			throws AppException {
		NegotiationView negotiationView = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if(object.optJSONObject("result") != null)
					result = Result.parse(object.getJSONObject("result"));
				/** 判断对象非空，并给negotiationView赋值 */
				if(object.optJSONObject("data") != null)
					negotiationView = parse(object.getJSONObject("data"));
				if(result != null && negotiationView != null){
					negotiationView.result = result;
				}
			}
			return negotiationView;
		} catch (Exception e) {
			throw AppException.json(new Exception(json, e));
		}
	}
	
	/**
	 * Every key is optional. optString gives an empty string for missing text keys, ismycase
	 * defaults to false and flag to 0, so a bare {} yields empty strings, a null formState, a null
	 * visit list and flag 0.
	 */
	public static NegotiationView parse(JSONObject tempObject)
			throws AppException {
		try {
			NegotiationView negotiationView = new NegotiationView();
			negotiationView.id = tempObject.optString("id");
			negotiationView.createDate = tempObject.optString("createDate");
			negotiationView.modifyDate = tempObject.optString("modifyDate");
			negotiationView.createrId = tempObject.optString("createrId");
			negotiationView.createrName = tempObject.optString("createrName");
			// Face keys are appended to a fixed download prefix only when present, so an empty key
			// never produces a bare prefix address.
			if(StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				negotiationView.createrFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("createrFace");
			negotiationView.salerId = tempObject.optString("salerId");
			negotiationView.salerName = tempObject.optString("salerName");
			if(StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				negotiationView.salerFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("salerFace");
			// valueOf matches names exactly and is case-sensitive. An unknown name throws
			// IllegalArgumentException, and the catch below turns it into AppException, so the
			// whole parse fails instead of leaving formState null.
			if(StringUtils.isNotEmpty(tempObject.optString("formState")))
				negotiationView.setFormState(EnumManage.NegotiationEnum.valueOf(tempObject.getString("formState")));
			negotiationView.setClientId(tempObject.optString("clientId"));
			negotiationView.setClientName(tempObject.optString("clientName"));
			negotiationView.setReservationId(tempObject.optString("reservationId"));
			negotiationView.setReservationName(tempObject.optString("reservationName"));
			negotiationView.setNo(tempObject.optString("no"));
			negotiationView.setWayId(tempObject.optString("wayId"));
			negotiationView.setWayName(tempObject.optString("wayName"));
			negotiationView.setStartTime(tempObject.optString("startTime"));
			negotiationView.setEndTime(tempObject.optString("endTime"));
			negotiationView.setSubject(tempObject.optString("subject"));
			negotiationView.setPinYinHead(tempObject.optString("pinYinHead"));
			negotiationView.setPinYin(tempObject.optString("pinYin"));
			negotiationView.setNegotiationFrom(tempObject.optString("negotiationFrom"));
			negotiationView.setNegotiationFromName(tempObject.optString("negotiationFromName"));
			negotiationView.setIsmycase(tempObject.optBoolean("ismycase"));
			// answerCount is read through its string form with 0 passed as the fallback, so a
			// number and a numeric string give the same count.
			negotiationView.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			/** 生成上门人*/
			JSONArray visitmanArray =  tempObject.optJSONArray("visitMan");
			if(visitmanArray != null && visitmanArray.length() > 0){
				List<UserEasyView> visitmanList = new ArrayList<UserEasyView>();
				for (int i = 0; i < visitmanArray.length(); i++) {
					UserEasyView user = null;
					// Null slots and non-object entries are skipped without an error, and parsed
					// users whose id is empty are not added to the list.
					if(!visitmanArray.isNull(i) && visitmanArray.optJSONObject(i) != null)
						user = UserEasyView.parse(visitmanArray.getJSONObject(i));
					if(user!=null&&StringUtils.isNotEmpty(user.getId())){
						visitmanList.add(user);
					}
				}
				negotiationView.setVisitMan(visitmanList);
			}
			// An absent flag reads as 0, the default case in the field's own code list.
			negotiationView.setFlag(tempObject.optInt("flag",0));
			return negotiationView;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
	
}
