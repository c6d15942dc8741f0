/*
 * Represents a sales opportunity with its client, stage, area, probability, amount and lock flag,
 * plus the creator, salesperson and comment count it inherits, and builds it from server JSON.
 * parse(String) unwraps the "result"/"data" envelope and delegates to parse(JSONObject), which
 * writes inherited fields directly and its own fields through setters. The static helpers then
 * turn a list of parsed entities into matching id and name lists or arrays in the same order.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商机视图
 * 
 */
public class BusinessView extends CommentEntity {

	private static final long serialVersionUID = 6265450184582231993L;
	
	/** 客户ID */
	private String clientId;
	
	/** 客户名称 */
	private String clientName;
	
	/** 商机编号 */
	private String no;
	
	/** 商机名称 */
	private String name;
	
	/** 全拼 */
	private String pinYin;
	
	/** 简拼 */
	private String pinYinHead;
	
	/** 预计成交日期 */
	private String preDate;
	
	/** 金额 */
	private double money;
	
	/** 阶段ID */
	private String stepId;
	
	/** 阶段名称 */
	private String stepName;
	
	/** 阶段值 */
	private String stepValue;
	
	/** 销售区域ID */
	private String salesAreaId;
	
	/** 销售区域名称 */
	private String salesAreaName;
	
	/** 可能性ID */
	private String possibilityId;
	
	/** 可能性名称 */
	private String possibilityName;
	
	/** 是否锁定 */
	private int ifLock;
	
	/** 单据状态 */
	private EnumManage.BusinessEnum formState;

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

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * Overrides the base accessor so code holding the base type reads this class's own private
	 * name field, which parse fills from the "name" key; the pinyin accessors below work the same
	 * way.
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

	/**
	 * 根据Json串获取实体对象
	 * 
	 * @param json
	 * @return
	 * @throws AppException
	 */
	public static BusinessView parse(String json) throws AppException {
		// Returns null for empty input or when "data" is missing or not an object; the Result is
		// attached only when both "result" and "data" are objects.
		BusinessView entity = null;
		Result result = null;

		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);

				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}

				if (jsonObj.optJSONObject("data") != null) {
					entity = parse(jsonObj.getJSONObject("data"));
				}

				if (result != null && entity != null) {
					entity.result = result;
				}
			}
		} catch (Exception e) {
			// Carries the raw JSON text as the message so the failing payload shows up in the
			// error.
			throw AppException.json(new Exception(json, e));
		}

		return entity;
	}

	/**
	 * 根据JSONObject对象转换实体对象
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static BusinessView parse(JSONObject tempObject) throws AppException {
		try {
			BusinessView entity = new BusinessView();
			
			// Inherited fields are assigned directly; text keys missing from the object become
			// empty strings through optString.
			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// Face keys become full download addresses only when non-empty; otherwise createrFace
			// and salerFace stay null.
			if(StringUtils.isNotEmpty(tempObject.optString("createrFace"))){
				entity.createrFace = "http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("createrFace");
			}
			entity.salerId = tempObject.optString("salerId");
			entity.salerName = tempObject.optString("salerName");
			if(StringUtils.isNotEmpty(tempObject.optString("salerFace"))){
				entity.salerFace = "http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("salerFace");
			}
			// formState must match a BusinessEnum constant name exactly; any other value throws,
			// and the whole parse fails as an AppException.
			if(StringUtils.isNotEmpty(tempObject.optString("formState"))){
				entity.setFormState(EnumManage.BusinessEnum.valueOf(tempObject.getString("formState")));
			}
			entity.setClientId(tempObject.optString("clientId"));
			entity.setClientName(tempObject.optString("clientName"));
			entity.setNo(tempObject.optString("no"));
			entity.setName(tempObject.optString("name"));
			entity.setPinYin(tempObject.optString("pinYin"));
			entity.setPinYinHead(tempObject.optString("pinYinHead"));
			entity.setPreDate(tempObject.optString("preDate"));
			// money, ifLock and answerCount are read as text with optString, which turns a JSON
			// number such as 1500.5 into "1500.5", and are then converted through StringUtils
			// helpers with 0.0 or 0 as the second argument.
			entity.setMoney(StringUtils.toDouble(tempObject.optString("money"), 0.0));
			entity.setStepId(tempObject.optString("stepId"));
			entity.setStepName(tempObject.optString("stepName"));
			entity.setStepValue(tempObject.optString("stepValue"));
			entity.setSalesAreaId(tempObject.optString("salesAreaId"));
			entity.setSalesAreaName(tempObject.optString("salesAreaName"));
			entity.setPossibilityId(tempObject.optString("possibilityId"));
			entity.setPossibilityName(tempObject.optString("possibilityName"));
			entity.setIfLock(StringUtils.toInt(tempObject.optString("ifLock"), 0));
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			
			return entity;
		} catch (Exception e) {
			// Field-mapping failures, including an unknown formState, surface here as a JSON
			// AppException without the input text.
			throw AppException.json(e);
		}
	}

	/**
	 * 实体列表转换为ID列表
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<String> getIdList(List<BusinessView> data) {
		// Always returns a new list, empty when data is null or empty, with one entry per element
		// in list order; null ids are kept as null entries.
		ArrayList<String> ids = new ArrayList<String>();

		if (data != null && data.size() > 0) {
			for (BusinessView entity : data) {
				ids.add(entity.getId());
			}
		}

		return ids;
	}

	/**
	 * 实体列表转换为ID数组
	 * 
	 * @param data
	 * @return
	 */
	public static String[] getIds(List<BusinessView> data) {
		List<String> ids = getIdList(data);
		// Passing a presized array lets toArray fill it in place; null or empty input yields a
		// zero-length array, never null.
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * 实体列表转换为Name列表
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<String> getNameList(List<BusinessView> data) {
		// Same contract as getIdList, but collects getName(), which returns this class's own name
		// field.
		ArrayList<String> names = new ArrayList<String>();

		if (data != null && data.size() > 0) {
			for (BusinessView entity : data) {
				names.add(entity.getName());
			}
		}

		return names;
	}

	/**
	 * 实体列表转换为Name数组
	 * 
	 * @param data
	 * @return
	 */
	public static String[] getNames(List<BusinessView> data) {
		List<String> names = getNameList(data);
		// Converts the name list to an array of equal length, zero-length for null or empty input.
		return names.toArray(new String[names.size()]);
	}
	
}
