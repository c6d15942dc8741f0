/*
 * Holds one client visit record and builds it from server JSON. The record carries its client,
 * negotiation, way, planned times, contacts and visitors. parse(String) unwraps the
 * "result"/"data" envelope and defers to parse(JSONObject). That method fills the inherited
 * creator and saler fields, then the scalar fields, then two lists and an optional resume. The
 * contact and visitor arrays are filtered element by element, so only objects whose parsed view
 * has a non-empty id are kept. Any failure is rethrown as an AppException from AppException.json.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户拜访
 */
public class Reservation extends CommentEntity {

	private static final long serialVersionUID = -1819057548366602856L;

    private String no;

	private String clientId;		// 客户ID
	private String clientName;		// 客户名
	
	private String negotiationId;	// 商机ID
	private String negotiationName;	// 商机名
	
	private String wayId;			// 外出方式ID
	private String wayName;			// 外出方式名
	private String perTime;			// 计划开始时间
	private String endTime;			// 计划结束时间

	private String subject;			// 主题
	private String pinYinHead;
	private String pinYin;
	private String content;			// 内容

	/**
	 * Stays null unless parse sees a non-empty "linkman" array. An absent or empty array leaves
	 * null rather than an empty list, while an array whose elements are all filtered out gives an
	 * empty list.
	 */
	private List<LinkmanEasyView> linkman;	// 联系人
	/**
	 * Follows the same null-versus-empty rule as linkman, driven by the "visitMan" array.
	 */
	private List<UserEasyView> visitMan;	// 拜访人

	private String linkmanIds;
	private String visitmanIds;
	
	private String negotiationFrom;				// 来源编号
	private String negotiationFromName;			// 来源
	/**
	 * Null when "formState" is absent or empty in the JSON.
	 */
	private EnumManage.ReservationEnum formState;	        // 表单状态
    private String formStateName;
    /**
     * Read with optBoolean and defaulting to false when "ismycase" is missing.
     */
    private boolean ismycase;
    
    public String getLinkmanIds() {
		return linkmanIds;
	}
	public void setLinkmanIds(String linkmanIds) {
		this.linkmanIds = linkmanIds;
	}
	public String getVisitmanIds() {
		return visitmanIds;
	}
	public void setVisitmanIds(String visitmanIds) {
		this.visitmanIds = visitmanIds;
	}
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
	public List<LinkmanEasyView> getLinkman() {
		return linkman;
	}
	public void setLinkman(List<LinkmanEasyView> linkman) {
		this.linkman = linkman;
	}
	public List<UserEasyView> getVisitMan() {
		return visitMan;
	}
	public void setVisitMan(List<UserEasyView> visitMan) {
		this.visitMan = visitMan;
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
	 * Returns null when the input fails StringUtils.isNotEmpty or has no "data" object. The Result
	 * is attached only when both "result" and "data" were parsed.
	 */
	public static Reservation parse(String jsonString) throws AppException {
        Reservation entity = null;
        Result result = null;

        try {
            if (StringUtils.isNotEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);

                if (jsonObject.optJSONObject("result") != null)
                    result = Result.parse(jsonObject.getJSONObject("result"));
                if (jsonObject.optJSONObject("data") != null)
                    entity = Reservation.parse(jsonObject.getJSONObject("data"));

                if (result != null && entity != null) {
                    entity.result = result;
                }
            }
        } catch (Exception e) {
            // Keeps the raw payload as the exception message so the failing input can be seen with
            // the error.
            throw AppException.json(new Exception(jsonString, e));
        }

        return entity;
    }

    /**
     * Scalar fields use optString, so a missing key gives the empty string. The two lists and the
     * resume are filled only when their JSON parts are present.
     */
    public static Reservation parse(JSONObject jsonObject) throws AppException {
        try {
        	Reservation entity = new Reservation();
        	entity.setId(jsonObject.optString("id"));
			entity.setCreateDate(jsonObject.optString("createDate"));
			entity.setModifyDate(jsonObject.optString("modifyDate"));
			entity.setCreaterId(jsonObject.optString("createrId"));
			entity.setCreaterName(jsonObject.optString("createrName"));
			if (StringUtils.isNotEmpty(jsonObject.optString("createrFace")))
				entity.setCreaterFace("http://sales.example/us/com/file.action?keyId=" + jsonObject.getString("createrFace"));
			entity.setSalerId(jsonObject.optString("salerId"));
			entity.setSalerName(jsonObject.optString("salerName"));

			if (StringUtils.isNotEmpty(jsonObject.optString("salerFace")))
				entity.setSalerFace("http://sales.example/us/com/file.action?keyId=" + jsonObject.getString("salerFace"));

			// valueOf throws on any name that is not an exact ReservationEnum constant, which
			// sends the whole parse to the catch and an AppException.
			if (StringUtils.isNotEmpty(jsonObject.optString("formState")))
				entity.setFormState(EnumManage.ReservationEnum.valueOf( jsonObject.getString("formState")));
			entity.setFormStateName(jsonObject.optString("formStateName"));
			entity.setClientId(jsonObject.optString("clientId"));
			entity.setClientName(jsonObject.optString("clientName"));
			entity.setNegotiationId(jsonObject.optString("negotiationId"));
			entity.setNegotiationName(jsonObject.optString("negotiationName"));
			entity.setNo(jsonObject.optString("no"));
			entity.setWayId(jsonObject.optString("wayId"));
			entity.setWayName(jsonObject.optString("wayName"));		
			entity.setPerTime(jsonObject.optString("perTime"));
			entity.setEndTime(jsonObject.optString("endTime"));  
			entity.setSubject(jsonObject.optString("subject"));
			entity.setPinYinHead(jsonObject.optString("pinYinHead"));
			entity.setPinYin(jsonObject.optString("pinYin"));		 					
			entity.setContent(jsonObject.optString("content"));
			entity.setNegotiationFrom(jsonObject.optString("negotiationFrom"));
			entity.setNegotiationFromName(jsonObject.optString("negotiationFromName"));
			// The explicit false default covers a missing or unreadable "ismycase".
			entity.setIsmycase(jsonObject.optBoolean("ismycase",false));
			entity.setAnswerCount(StringUtils.toInt(
					jsonObject.optString("answerCount"), 0));
			
			// optJSONArray returns null when "linkman" is missing or not an array, so such input
			// skips the block without error.
			JSONArray linkmans = jsonObject.optJSONArray("linkman");
			if(linkmans != null && linkmans.length() > 0) {
				List<LinkmanEasyView> relaList = new ArrayList<LinkmanEasyView>();
				for (int j = 0; j < linkmans.length(); j++) {
					LinkmanEasyView relation = null;
					// isNull rejects JSON null, and optJSONObject rejects strings, numbers or
					// nested arrays. Such elements leave relation null and are skipped instead of
					// throwing.
					if ((!linkmans.isNull(j)) && linkmans.optJSONObject(j) != null) {
						JSONObject e = linkmans.getJSONObject(j);
						relation = LinkmanEasyView.parse(e);
					}
					
					// For example, with [null, "x", {...}], the first two are skipped, and the
					// third is kept only if its parsed id is non-empty, giving a list of at most
					// one.
					if (relation != null && StringUtils.isNotEmpty(relation.getId())) {
						relaList.add(relation);
					}
				}
				entity.setLinkman(relaList);
			}
			
			// The visitor array follows the same rules as the contact array: absent or empty
			// leaves the field null, and bad elements are skipped.
			JSONArray visitmans = jsonObject.optJSONArray("visitMan");
			if(visitmans != null && visitmans.length() > 0) {
				List<UserEasyView> usersList = new ArrayList<UserEasyView>();
				for (int j = 0; j < visitmans.length(); j++) {
					UserEasyView user = null;
					if ((!visitmans.isNull(j)) && visitmans.optJSONObject(j) != null) {
						JSONObject e = visitmans.getJSONObject(j);
						user = UserEasyView.parse(e);
					}
					
					// Views without a non-empty id are dropped, so every kept visitor has an id.
					if (user != null && StringUtils.isNotEmpty(user.getId()))
						usersList.add(user);
				}
				entity.setVisitMan(usersList);
			}
			
			// The resume is parsed only when "resume" is an object that has an "id" key; otherwise
			// it is left unset.
			JSONObject resumeJson = jsonObject.optJSONObject("resume");
			if(resumeJson != null && resumeJson.has("id")) {
				entity.setResume(Resume.parse(jsonObject.getJSONObject("resume")));
			}
      		
            return entity;
        } catch (Exception e) {
            throw AppException.json(e);
        }        
    }
}
