/*
 * Maps one contract record from a server JSON reply onto a CommentEntity subclass holding amounts,
 * client link, payment state and a ContractEnum form state. The string parse separates "result"
 * from "data", builds the entity from "data" and attaches the Result. The object parse fills the
 * inherited creator, saler and date fields, builds avatar URLs from non-empty keys, and resolves
 * formState by exact constant name. The two amounts are read as text and converted to double.
 */
package com.ralleria.app.model.entity.table;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 合同表映射
 */
public class ContractTable extends CommentEntity {

	private static final long serialVersionUID = 5616328158474167078L;

	/**
	 * 余额
	 */
	private double balanceMoney;

	/**
	 * 关联客户Id
	 */
	private String clientId;

	/**
	 * 关联客户名称
	 */
	private String clientName;

	/**
	 * @see com.ralleria.app.model.EnumManage.ContractEnum
	 */
	private EnumManage.ContractEnum formState;

	/**
	 * 总金额
	 */
	private double money;

	/**
	 * 合同名称
	 */
	private String name;

	/**
	 * 款项计划数量
	 */
	private int proceedsPlanCount;

	/**
	 * 款项状态Id
	 */
	private String proceedsStateId;

	/**
	 * 款项状态名称
	 */
	private String proceedsStateName;

	/**
	 * 签单日期
	 */
	private String signTime;

	/**
	 * Returns this class's own name field, which parse fills from the "name" key.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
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

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getBalanceMoney() {
		return balanceMoney;
	}

	public void setBalanceMoney(double balanceMoney) {
		this.balanceMoney = balanceMoney;
	}

	public String getProceedsStateId() {
		return proceedsStateId;
	}

	public void setProceedsStateId(String proceedsStateId) {
		this.proceedsStateId = proceedsStateId;
	}

	public String getProceedsStateName() {
		return proceedsStateName;
	}

	public void setProceedsStateName(String proceedsStateName) {
		this.proceedsStateName = proceedsStateName;
	}

	public EnumManage.ContractEnum getFormState() {
		return formState;
	}

	public void setFormState(EnumManage.ContractEnum formState) {
		this.formState = formState;
	}

	public int getProceedsPlanCount() {
		return proceedsPlanCount;
	}

	public void setProceedsPlanCount(int proceedsPlanCount) {
		this.proceedsPlanCount = proceedsPlanCount;
	}

	/**
	 * Returns null when the input is empty or carries no "data" object, even if "result" is
	 * present. Any failure is rewrapped with the raw JSON as the cause's message; this includes an
	 * AppException raised by the object parse.
	 */
	public static ContractTable parse(final String json) throws AppException {
		ContractTable entity = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject tempObject = new JSONObject(json);

				if (tempObject.optJSONObject("result") != null)
					result = Result.parse(tempObject.getJSONObject("result"));

				if (tempObject.optJSONObject("data") != null)
					entity = parse(tempObject.getJSONObject("data"));

				if (result != null && entity != null)
					entity.result = result;
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(json, e));
		}
		return entity;
	}

	public static ContractTable parse(final JSONObject tempObject)
			throws AppException {
		try {
			// Each call starts from a new entity. Absent keys give empty strings for text fields
			// and 0 for counters.
			ContractTable entity = new ContractTable();

			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// Avatar keys are appended to a fixed download prefix. An empty key leaves the URL
			// field unset.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				entity.createrFace = "http://app.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			entity.salerId = tempObject.optString("salerId");
			entity.salerName = tempObject.optString("salerName");
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				entity.salerFace = "http://app.example/us/com/file.action?keyId="
						+ tempObject.getString("salerFace");
			// formState must exactly name a ContractEnum constant. Other non-empty text makes
			// valueOf throw, which fails the whole parse with an AppException.
			if (StringUtils.isNotEmpty(tempObject.optString("formState")))
				entity.formState = EnumManage.ContractEnum.valueOf(tempObject
						.getString("formState"));
			entity.name = tempObject.optString("name");
			entity.clientId = tempObject.optString("clientId");
			entity.clientName = tempObject.optString("clientName");
			entity.signTime = tempObject.optString("signTime");
			entity.money = StringUtils.toDouble(
					tempObject.optString("money"), 0.0);
			entity.balanceMoney = StringUtils.toDouble(
					tempObject.optString("balanceMoney"), 0.0);
			entity.proceedsStateId = tempObject.optString("proceedsStateId");
			entity.proceedsStateName = tempObject
					.optString("proceedsStateName");
			// proceedsPlanCount is read with optInt, while answerCount below is converted from
			// text by StringUtils.toInt with a default of 0.
			entity.proceedsPlanCount = tempObject
					.optInt("proceedsPlanCount");
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
