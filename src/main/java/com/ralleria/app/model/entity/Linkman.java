/*
 * Models one contact person attached to a client as a serializable bean on the shared
 * comment-entity base, and builds instances from server JSON. The string parse reads the reply
 * envelope and hands its "data" object to the JSONObject parse. It then attaches the envelope's
 * "result" to the built contact. The JSONObject parse fills inherited base fields directly and its
 * own fields through the setters. It turns face keys into full file-service URLs and parses a
 * nested resume only when that resume carries an id.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 联系人
 * 
 */
public class Linkman extends CommentEntity{

	private static final long serialVersionUID = 468189814564764240L;

	private String clientId;// 客户Id
	private String clientName;// 客户名称
	private String name;// 姓名
	private String nickName;// 昵称
	private String duty;// 职务
	private String mobile;// 手机
	private String tel;// 固定电话
	private String pinYinHead;// 姓名拼音首字母
	private String pinYin;// 姓名拼音
	private String email;// 邮箱
	private String contactWay;// 其他联系方式
	private String preferences;// 爱好偏好
	private String ifHasDecision;// 是否有决策权
	private String remark;// 备注信息
	private String mobile_back;// 备用电话
	private String birthday; // 生日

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

	/**
	 * These accessors override the superclass, so superclass code calling getName or setName reads
	 * and writes this class's own name field; the pinyin accessors below work the same way.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContactWay() {
		return contactWay;
	}

	public void setContactWay(String contactWay) {
		this.contactWay = contactWay;
	}

	public String getPreferences() {
		return preferences;
	}

	public void setPreferences(String preferences) {
		this.preferences = preferences;
	}

	public String getIfHasDecision() {
		return ifHasDecision;
	}

	public void setIfHasDecision(String ifHasDecision) {
		this.ifHasDecision = ifHasDecision;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMobile_back() {
		return mobile_back;
	}

	public void setMobile_back(String mobile_back) {
		this.mobile_back = mobile_back;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Linkman() {

	}

	/**
	 * Returns null for null or empty input, and also when the envelope has no "data" object. A
	 * "result" object is attached only when data was built. Any failure is rethrown as a JSON
	 * AppException whose wrapped exception carries the raw input text as its message; this covers
	 * malformed JSON and errors raised by the nested parses.
	 */
	public static Linkman parse(String jsonString) throws AppException {
		Linkman data = null;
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

	/**
	 * optString returns an empty string for a missing key, so absent text fields become "" rather
	 * than null. Only the two face fields and the resume stay null when absent. Any JSON or nested
	 * parse error is wrapped as a JSON AppException.
	 */
	public static Linkman parse(JSONObject tempObject) throws AppException {
		Linkman tempdata = null;
		try {
			tempdata = new Linkman();
			tempdata.id = tempObject.optString("id");
			tempdata.createDate = tempObject.optString("createDate");
			tempdata.modifyDate = tempObject.optString("modifyDate");
			tempdata.createrId = tempObject.optString("createrId");
			tempdata.createrName = tempObject.optString("createrName");
			// A face key gets the file-service address prefix only when it is non-empty. For
			// example, "abc" becomes that address with abc appended, while "" leaves createrFace
			// unset.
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
			tempdata.setClientId(tempObject.optString("clientId"));
			tempdata.setClientName(tempObject.optString("clientName"));
			tempdata.setName(tempObject.optString("name"));
			tempdata.setNickName(tempObject.optString("nickName"));
			tempdata.setDuty(tempObject.optString("duty"));
			tempdata.setMobile(tempObject.optString("mobile"));
			tempdata.setMobile_back(tempObject.optString("mobile_back"));
			tempdata.setTel(tempObject.optString("tel"));
			tempdata.setPinYinHead(tempObject.optString("pinYinHead"));
			tempdata.setPinYin(tempObject.optString("pinYin"));
			tempdata.setEmail(tempObject.optString("email"));
			tempdata.setContactWay(tempObject.optString("contactWay"));
			tempdata.setPreferences(tempObject.optString("preferences"));
			tempdata.setIfHasDecision(tempObject.optString("ifHasDecision"));
			tempdata.setRemark(tempObject.optString("remark"));
			tempdata.setBirthday(tempObject.optString("birthday"));
			// The count is read as text, so it can arrive as a number or as a numeric string, and
			// it is converted with 0 passed as the fallback.
			tempdata.answerCount = StringUtils.toInt(
					tempObject.optString("answerCount"), 0);

			// A resume object without an "id" key is treated as absent, which leaves resume null
			// instead of building an empty one.
			JSONObject resume = tempObject.optJSONObject("resume");
			if(resume != null && resume.has("id"))
			{
				tempdata.resume = Resume.parse(tempObject.getJSONObject("resume"));
			}
		} catch (Exception e) {
			throw AppException.json(e);
		}
		return tempdata;
	}

}
