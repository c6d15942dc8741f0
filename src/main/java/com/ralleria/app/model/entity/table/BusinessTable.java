/*
 * Maps one business record from a server JSON reply onto a CommentEntity subclass. It also offers
 * helpers that pull ids and names out of lists of such records. The string parse splits the reply
 * into "result" and "data", builds the entity from "data" with the object parse, then attaches the
 * Result. The object parse fills both the inherited fields and this class's own fields; avatar
 * keys become download URLs, and formState is resolved to a BusinessEnum constant. getIds and
 * getNames are built on getIdList and getNameList.
 */
package com.ralleria.app.model.entity.table;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商机表映射
 */
public class BusinessTable extends CommentEntity {

	private static final long serialVersionUID = 7118436705784142530L;

	/**
	 * 关联客户Id
	 */
	private String clientId;

	/**
	 * 关联客户名称
	 */
	private String clientName;

	/**
	 * 关联小区Id
	 */
	private String communityId;

	/**
	 * @see com.ralleria.app.model.EnumManage.BusinessEnum
	 */
	private EnumManage.BusinessEnum formState;

	/**
	 * 是否锁定
	 */
	private int ifLock;

	/**
	 * 金额
	 */
	private double money;

	/**
	 * 商机名称
	 */
	private String name;

	/**
	 * 谈单次数
	 */
	private int negotiationCount;

	/**
	 * 可能性Id
	 */
	private String possibilityId;

	/**
	 * 可能性名称
	 */
	private String possibilityName;

	/**
	 * 预计签单时间
	 */
	private String preDate;

	/**
	 * 所属销售区域Id
	 */
	private String salesAreaId;

	/**
	 * 所属销售区域名称
	 */
	private String salesAreaName;

	/**
	 * 阶段Id
	 */
	private String stepId;

	/**
	 * 阶段名称
	 */
	private String stepName;

	/**
	 * 阶段值
	 */
	private String stepValue;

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

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	/**
	 * Returns this class's own name field, which parse fills from the "name" key. Callers through
	 * the base type, getNameList among them, see this value.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getPreDate() {
		return preDate;
	}

	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStepValue() {
		return stepValue;
	}

	public void setStepValue(String stepValue) {
		this.stepValue = stepValue;
	}

	public String getSalesAreaId() {
		return salesAreaId;
	}

	public void setSalesAreaId(String salesAreaId) {
		this.salesAreaId = salesAreaId;
	}

	public String getSalesAreaName() {
		return salesAreaName;
	}

	public void setSalesAreaName(String salesAreaName) {
		this.salesAreaName = salesAreaName;
	}

	public String getPossibilityId() {
		return possibilityId;
	}

	public void setPossibilityId(String possibilityId) {
		this.possibilityId = possibilityId;
	}

	public String getPossibilityName() {
		return possibilityName;
	}

	public void setPossibilityName(String possibilityName) {
		this.possibilityName = possibilityName;
	}

	public int getIfLock() {
		return ifLock;
	}

	public void setIfLock(int ifLock) {
		this.ifLock = ifLock;
	}

	public EnumManage.BusinessEnum getFormState() {
		return formState;
	}

	public void setFormState(EnumManage.BusinessEnum formState) {
		this.formState = formState;
	}

	public int getNegotiationCount() {
		return negotiationCount;
	}

	public void setNegotiationCount(int negotiationCount) {
		this.negotiationCount = negotiationCount;
	}

	/**
	 * Returns null when StringUtils.isNotEmpty rejects the input or when there is no "data"
	 * object. The Result is attached only when both parts were parsed. Any failure, including an
	 * AppException from the object parse, is rewrapped with the raw JSON as the cause's message.
	 */
	public static BusinessTable parse(final String json) throws AppException {
		BusinessTable entity = null;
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

	/**
	 * Always builds a fresh entity. For absent keys optString yields an empty string and optInt
	 * yields 0, so missing text fields end up empty rather than null. The exceptions are the two
	 * avatar URLs and formState, which stay unset when their key is empty.
	 */
	public static BusinessTable parse(final JSONObject tempObject)
			throws AppException {
		try {
			BusinessTable entity = new BusinessTable();

			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// The non-empty avatar key is appended to a fixed download-address prefix, so key abc
			// becomes that prefix followed by abc.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				entity.createrFace = "http://app.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			entity.salerId = tempObject.optString("salerId");
			entity.salerName = tempObject.optString("salerName");
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				entity.salerFace = "http://app.example/us/com/file.action?keyId="
						+ tempObject.getString("salerFace");
			// valueOf needs the exact name of a BusinessEnum constant. Any other non-empty text
			// throws; the catch below turns that into an AppException, and the whole entity fails.
			if (StringUtils.isNotEmpty(tempObject.optString("formState")))
				entity.formState = EnumManage.BusinessEnum.valueOf(tempObject
						.getString("formState"));
			entity.clientId = tempObject.optString("clientId");
			entity.clientName = tempObject.optString("clientName");
			entity.communityId = tempObject.optString("communityId");
			entity.name = tempObject.optString("name");
			entity.preDate = tempObject.optString("preDate");
			entity.money = StringUtils.toDouble(tempObject.optString("money"),
					0.0);
			entity.stepId = tempObject.optString("stepId");
			entity.stepName = tempObject.optString("stepName");
			entity.stepValue = tempObject.optString("stepValue");
			entity.salesAreaId = tempObject.optString("salesAreaId");
			entity.salesAreaName = tempObject.optString("salesAreaName");
			entity.possibilityId = tempObject.optString("possibilityId");
			entity.possibilityName = tempObject.optString("possibilityName");
			// negotiationCount is read with optInt directly. ifLock and answerCount go through
			// their text form and StringUtils.toInt, with 0 passed as the default.
			entity.negotiationCount = tempObject.optInt("negotiationCount");
			entity.ifLock = StringUtils.toInt(
					tempObject.optString("ifLock"), 0);
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

	/**
	 * id字符串列表
	 */
	public static ArrayList<String> getIdList(final List<BusinessTable> list) {
		// Collects getId of each element in list order, keeping duplicates. A null or empty list
		// gives an empty list, never null.
		ArrayList<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (BusinessTable item : list)
				tempList.add(item.getId());
		}
		return tempList;
	}

	/**
	 * id数组
	 */
	public static String[] getIds(final List<BusinessTable> list) {
		// The array has the same length and order as getIdList's result. A null or empty input
		// gives a zero-length array.
		List<String> tempList = getIdList(list);
		return tempList.toArray(new String[tempList.size()]);
	}

	/**
	 * 名字符串列表
	 */
	public static ArrayList<String> getNameList(final List<BusinessTable> list) {
		// Walks the list the same way as getIdList but calls getName, which here returns the name
		// field filled from the "name" key.
		ArrayList<String> tempList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (BusinessTable item : list)
				tempList.add(item.getName());
		}
		return tempList;
	}

	/**
	 * 名字数组
	 */
	public static String[] getNames(final List<BusinessTable> list) {
		// A null or empty input gives a zero-length array.
		List<String> tempList = getNameList(list);
		return tempList.toArray(new String[tempList.size()]);
	}
}
