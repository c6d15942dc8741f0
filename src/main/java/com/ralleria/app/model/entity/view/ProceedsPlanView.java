/*
 * Builds a payment-collection plan view from the server's JSON reply. The view holds merchant and
 * contract links, a name with pinyin search keys, and planned, invoiced and actual dates with
 * their amounts. The form state is held both as an EnumManage.ProceedsPlanEnum constant and as a
 * display name. parse(String) unwraps the result/data envelope and passes the data object to
 * parse(JSONObject), which creates the instance and fills it key by key. Amounts are stored as
 * doubles read through their string form. JSON and enum failures leave as AppException.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 回款计划实体类
 */
public class ProceedsPlanView extends CommentEntity {
	private static final long serialVersionUID = -374156143044283462L;
	private String clientId;//商户编号
	private String clientName;//商户名称
	private String contractId;//合同编号
	private String contractName;//合同名称
	private String name;//名称
	private String pinYinHead;
	private String pinYin;
	private String preDate;//计划日期
	private double preMoney;//计划回款金额
	private String invoiceDate;//开票日期
	private double invoiceMoney;//开票金额
	private String realDate;//实际回款日期
	private double realMoney;//实际回款金额
	private EnumManage.ProceedsPlanEnum formState;//单据状态
	/**
	 * Kept apart from formState: the enum is set only when formState is non-empty, while this name
	 * is copied as sent, so either one can be filled without the other.
	 */
	private String formStateName;//单据状态名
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
	/**
	 * The name and pinyin accessors override the base type's, so code using this object as a
	 * CommentEntity reads the fields declared here, not the inherited ones.
	 */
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
	 * Returns null when the input fails the non-empty check or has no data object. The result
	 * status is attached only when both result and data are present. Any failure is wrapped with
	 * the raw JSON as message.
	 */
	public static ProceedsPlanView parse(String json)
			throws AppException {
		ProceedsPlanView proceedsPlanView = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if(object.optJSONObject("result") != null)
					result = Result.parse(object.getJSONObject("result"));
				/** 判断对象非空，并给proceedsPlanView赋值 */
				if(object.optJSONObject("data") != null)
					proceedsPlanView = parse(object.getJSONObject("data"));
				if(result != null && proceedsPlanView != null){
					proceedsPlanView.result = result;
				}
			}
			return proceedsPlanView;
		} catch (Exception e) {
			throw AppException.json(new Exception(json, e));
		}
	}
	
	/**
	 * Missing text keys become empty strings through optString, and missing amounts go through the
	 * 0.0 fallback. The inherited face fields change only when their keys are non-empty.
	 */
	public static ProceedsPlanView parse(JSONObject tempObject)
			throws AppException {
		try {
			ProceedsPlanView proceedsPlanView = new ProceedsPlanView();
			proceedsPlanView.id = tempObject.optString("id");
			proceedsPlanView.createDate = tempObject.optString("createDate");
			proceedsPlanView.modifyDate = tempObject.optString("modifyDate");
			proceedsPlanView.createrId = tempObject.optString("createrId");
			proceedsPlanView.createrName = tempObject.optString("createrName");
			if(StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				proceedsPlanView.createrFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("createrFace");
			proceedsPlanView.salerId = tempObject.optString("salerId");
			proceedsPlanView.salerName = tempObject.optString("salerName");
			if(StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				proceedsPlanView.salerFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("salerFace");
			// An unknown state name makes valueOf throw, and the catch turns that into
			// AppException for the whole record.
			if(StringUtils.isNotEmpty(tempObject.optString("formState")))
				proceedsPlanView.setFormState(EnumManage.ProceedsPlanEnum.valueOf(tempObject.getString("formState")));
			proceedsPlanView.setFormStateName(tempObject.optString("formStateName"));
			proceedsPlanView.setClientId(tempObject.optString("clientId"));
			proceedsPlanView.setClientName(tempObject.optString("clientName"));
			proceedsPlanView.setContractId(tempObject.optString("contractId"));
			proceedsPlanView.setContractName(tempObject.optString("contractName"));
			proceedsPlanView.setName(tempObject.optString("name"));
			proceedsPlanView.setPinYinHead(tempObject.optString("pinYinHead"));
			proceedsPlanView.setPinYin(tempObject.optString("pinYin"));
			proceedsPlanView.setPreDate(tempObject.optString("preDate"));
			// optString turns a JSON number into its text, so 1500.5 becomes "1500.5" and is then
			// read back as 1500.5. A missing key gives an empty string, for which 0.0 is passed as
			// the fallback.
			proceedsPlanView.setPreMoney(StringUtils.toDouble(tempObject.optString("preMoney"), 0.0));
			proceedsPlanView.setInvoiceDate(tempObject.optString("invoiceDate"));
			proceedsPlanView.setInvoiceMoney(StringUtils.toDouble(tempObject.optString("invoiceMoney"), 0.0));
			proceedsPlanView.setRealDate(tempObject.optString("realDate"));
			proceedsPlanView.setRealMoney(StringUtils.toDouble(tempObject.optString("realMoney"), 0.0));
			// answerCount goes through its string form with 0 passed as the fallback.
			proceedsPlanView.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			return proceedsPlanView;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
	
}
