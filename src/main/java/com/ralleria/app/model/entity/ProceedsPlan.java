/*
 * Holds one contract-linked record of planned, invoiced and actual money, and builds it from
 * server JSON. parse(String) unwraps an envelope that may carry "result" and "data" objects and
 * hands "data" to parse(JSONObject). It stores the parsed Result on the entity only when both were
 * present. parse(JSONObject) fills the inherited id, date, creator and saler fields first, then
 * the client, contract, name, money and date fields. It turns amount values into doubles and the
 * state string into an enum constant. Any failure inside either parser leaves as an AppException
 * from AppException.json.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 回款计划
 */
public class ProceedsPlan extends CommentEntity {

	private static final long serialVersionUID = 3861544658060639406L;

	private String clientId;		// 客户ID
	private String clientName;		// 客户名

	private String contractId;		// 合同ID
	private String contractName;	// 合同名

	private String startTime;		// 合同签订时间
	private double balanceMoney;	// 合同余额

	private String name;
	private String pinYinHead;
	private String pinYin;

	private String preDate;			// 预存入日期
	private double preMoney;		// 预存入金额
	private String invoiceDate;		// 开票日期
	private double invoiceMoney;	// 开票金额
	private String realDate;		// 实际回款时间
	private double realMoney;		// 实际回款金额
	private double realCost;		// 回款成本费用
	private String remark;			// 备注
	/**
	 * Set only when the JSON carries a non-empty "formState", and left null otherwise, so code
	 * reading it must handle null.
	 */
	private EnumManage.ProceedsPlanEnum formState;		// 回款计划状态
	/**
	 * Read from "formStateName" on its own. Nothing here derives it from formState, so the two
	 * hold whatever the server sent.
	 */
	private String formStateName;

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
	public String getContractId() {
		return contractId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}
	public String getContractName() {
		return contractName;
	}
	public void setContractName(String contractName) {
		this.contractName = contractName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public double getBalanceMoney() {
		return balanceMoney;
	}
	public void setBalanceMoney(double balanceMoney) {
		this.balanceMoney = balanceMoney;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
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
	public String getPreDate() {
		return preDate;
	}
	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}
	public double getPreMoney() {
		return preMoney;
	}
	public void setPreMoney(double preMoney) {
		this.preMoney = preMoney;
	}
	public String getInvoiceDate() {
		return invoiceDate;
	}
	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}
	public double getInvoiceMoney() {
		return invoiceMoney;
	}
	public void setInvoiceMoney(double invoiceMoney) {
		this.invoiceMoney = invoiceMoney;
	}
	public String getRealDate() {
		return realDate;
	}
	public void setRealDate(String realDate) {
		this.realDate = realDate;
	}
	public double getRealMoney() {
		return realMoney;
	}
	public void setRealMoney(double realMoney) {
		this.realMoney = realMoney;
	}
	public double getRealCost() {
		return realCost;
	}
	public void setRealCost(double realCost) {
		this.realCost = realCost;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public EnumManage.ProceedsPlanEnum getFormState() {
		return formState;
	}
	public void setFormState(EnumManage.ProceedsPlanEnum formState) {
		this.formState = formState;
	}
	public String getFormStateName() {
		return formStateName;
	}
	public void setFormStateName(String formStateName) {
		this.formStateName = formStateName;
	}

	/**
	 * Returns null when the input fails StringUtils.isNotEmpty or when the top level has no "data"
	 * object. A "result" object alone never yields an entity.
	 */
	public static ProceedsPlan parse(String jsonString) throws AppException {
		ProceedsPlan entity = null;
		Result result = null;

		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);

				// optJSONObject serves as a presence test, so a missing or non-object "result" is
				// skipped without throwing before getJSONObject reads the same key.
				if (jsonObject.optJSONObject("result") != null)
					result = Result.parse(jsonObject.getJSONObject("result"));
				if (jsonObject.optJSONObject("data") != null)
					entity = ProceedsPlan.parse(jsonObject.getJSONObject("data"));

				// With "result" but no "data", the parsed Result is dropped and null is returned.
				if (result != null && entity != null) {
					entity.result = result;
				}
			}
		} catch (Exception e) {
			// The raw input becomes the message of the wrapped exception, so the failing payload
			// travels with the error.
			throw AppException.json(new Exception(jsonString, e));
		}

		return entity;
	}

	/**
	 * Each field read through optString gets the empty string when its key is missing, never null.
	 * The money fields and answerCount go through StringUtils helpers with 0 passed as the
	 * default.
	 */
	public static ProceedsPlan parse(JSONObject jsonObject) throws AppException {
		try {
			ProceedsPlan entity = new ProceedsPlan();
			entity.setId(jsonObject.optString("id"));
			entity.setCreateDate(jsonObject.optString("createDate"));
			entity.setModifyDate(jsonObject.optString("modifyDate"));
			entity.setCreaterId(jsonObject.optString("createrId"));
			entity.setCreaterName(jsonObject.optString("createrName"));
			// Stored only when present, as the key appended to a fixed file-download URL;
			// otherwise createrFace is not set here.
			if (StringUtils.isNotEmpty(jsonObject.optString("createrFace")))
				entity.setCreaterFace("http://sales.example/us/com/file.action?keyId=" + jsonObject.getString("createrFace"));
			entity.setSalerId(jsonObject.optString("salerId"));
			entity.setSalerName(jsonObject.optString("salerName"));

			if (StringUtils.isNotEmpty(jsonObject.optString("salerFace")))
				entity.setSalerFace("http://sales.example/us/com/file.action?keyId=" + jsonObject.getString("salerFace"));

			// Enum.valueOf needs the exact constant name. An unknown or differently cased value
			// throws IllegalArgumentException, which the catch turns into an AppException, so one
			// bad state fails the whole record.
			if (StringUtils.isNotEmpty(jsonObject.optString("formState")))
				entity.setFormState(EnumManage.ProceedsPlanEnum.valueOf( jsonObject.getString("formState")));
			entity.setFormStateName(jsonObject.optString("formStateName"));
			entity.setClientId(jsonObject.optString("clientId"));
			entity.setClientName(jsonObject.optString("clientName"));

			entity.setContractId(jsonObject.optString("contractId"));
			entity.setContractName(jsonObject.optString("contractName"));

			entity.setStartTime(jsonObject.optString("startTime"));
			entity.setBalanceMoney(StringUtils.toDouble(
					jsonObject.optString("balanceMoney"), 0));

			entity.setName(jsonObject.optString("name"));
			entity.setPinYinHead(jsonObject.optString("pinYinHead"));
			entity.setPinYin(jsonObject.optString("pinYin"));
			entity.setPreDate(jsonObject.optString("preDate"));
			entity.setPreMoney(StringUtils.toDouble(
					jsonObject.optString("preMoney"), 0));
			entity.setInvoiceDate(jsonObject.optString("invoiceDate"));
			entity.setInvoiceMoney(StringUtils.toDouble(
					jsonObject.optString("invoiceMoney"), 0));
			entity.setRealDate(jsonObject.optString("realDate"));
			entity.setRealMoney(StringUtils.toDouble(
					jsonObject.optString("realMoney"), 0));
			entity.setRealCost(StringUtils.toDouble(
					jsonObject.optString("realCost"), 0));
			entity.setRemark(jsonObject.optString("remark"));
			entity.setAnswerCount(StringUtils.toInt(
					jsonObject.optString("answerCount"), 0));
			// Parsed only when "resume" is a JSON object containing an "id" key; an absent,
			// non-object or id-less resume leaves the field unset.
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
