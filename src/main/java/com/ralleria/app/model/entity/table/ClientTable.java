/*
 * Maps one client record from a server JSON reply onto a CommentEntity subclass that carries its
 * labels, address and several related-item counters. The string parse unwraps "result" and "data",
 * builds the entity from "data" and attaches the Result when both exist. The object parse first
 * fills the inherited creator, saler and date fields, turning non-empty avatar keys into download
 * URLs under one fixed prefix. It then copies the client's own text fields and counters. Every
 * counter, answerCount included, is read with optInt, and no enum state is parsed.
 */
package com.ralleria.app.model.entity.table;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 客户表映射
 */
public class ClientTable extends CommentEntity {

	private static final long serialVersionUID = 6151426499153845651L;

	/**
	 * 地址
	 */
	private String address;

	/**
	 * 商机数量
	 */
	private int businessCount;

	/**
	 * 分类Id
	 */
	private String categoryId;

	/**
	 * 分类名称
	 */
	private String categoryName;

	/**
	 * 合同数量
	 */
	private int contractCount;

	/**
	 * 行业Id
	 */
	private String industryId;

	/**
	 * 行业名称
	 */
	private String industryName;

	/**
	 * 联系人数量
	 */
	private int linkmanCount;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 谈单次数
	 */
	private int negotiationCount;

	/**
	 * 别称
	 */
	private String nickName;

	/**
	 * 款项计划数量
	 */
	private int proceedsPlanCount;

	/**
	 * 预约数量
	 */
	private int reservationCount;

	/**
	 * Returns the name field that parse fills from the "name" key, so callers through the base
	 * type see the client's name.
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

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getIndustryId() {
		return industryId;
	}

	public void setIndustryId(String industryId) {
		this.industryId = industryId;
	}

	public String getIndustryName() {
		return industryName;
	}

	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getLinkmanCount() {
		return linkmanCount;
	}

	public void setLinkmanCount(int linkmanCount) {
		this.linkmanCount = linkmanCount;
	}

	public int getReservationCount() {
		return reservationCount;
	}

	public void setReservationCount(int reservationCount) {
		this.reservationCount = reservationCount;
	}

	public int getNegotiationCount() {
		return negotiationCount;
	}

	public void setNegotiationCount(int negotiationCount) {
		this.negotiationCount = negotiationCount;
	}

	public int getBusinessCount() {
		return businessCount;
	}

	public void setBusinessCount(int businessCount) {
		this.businessCount = businessCount;
	}

	public int getContractCount() {
		return contractCount;
	}

	public void setContractCount(int contractCount) {
		this.contractCount = contractCount;
	}

	public int getProceedsPlanCount() {
		return proceedsPlanCount;
	}

	public void setProceedsPlanCount(int proceedsPlanCount) {
		this.proceedsPlanCount = proceedsPlanCount;
	}

	/**
	 * Empty input, or a reply without a "data" object, returns null. A "result" is attached only
	 * to an entity that was actually built. Failures, including an AppException from the object
	 * parse, are rewrapped with the raw JSON as the cause's message.
	 */
	public static ClientTable parse(final String json) throws AppException {
		ClientTable entity = null;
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

	public static ClientTable parse(final JSONObject tempObject)
			throws AppException {
		try {
			// A new entity is built on each call. Keys missing from the object leave text fields
			// as empty strings and counters as 0, not null.
			ClientTable entity = new ClientTable();

			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// A non-empty avatar key is appended to the fixed download prefix. An empty key leaves
			// createrFace unset, and salerFace below is handled the same way.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				entity.createrFace = "http://app.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			entity.salerId = tempObject.optString("salerId");
			entity.salerName = tempObject.optString("salerName");
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				entity.salerFace = "http://app.example/us/com/file.action?keyId="
						+ tempObject.getString("salerFace");
			entity.name = tempObject.optString("name");
			entity.nickName = tempObject.optString("nickName");
			entity.categoryId = tempObject.optString("categoryId");
			entity.categoryName = tempObject.optString("categoryName");
			entity.industryId = tempObject.optString("industryId");
			entity.industryName = tempObject.optString("industryName");
			entity.address = tempObject.optString("address");
			// optInt accepts a JSON number or numeric text, so 3 and "3" both give 3. A missing or
			// non-numeric value gives 0.
			entity.linkmanCount = tempObject.optInt("linkmanCount");
			entity.reservationCount = tempObject.optInt("reservationCount");
			entity.negotiationCount = tempObject.optInt("negotiationCount");
			entity.businessCount = tempObject.optInt("businessCount");
			entity.contractCount = tempObject.optInt("contractCount");
			entity.proceedsPlanCount = tempObject
					.optInt("proceedsPlanCount");
			// answerCount is an inherited field. Here it is read with optInt, unlike the business
			// and contract parsers, which go through StringUtils.toInt.
			entity.answerCount = tempObject.optInt("answerCount");
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
