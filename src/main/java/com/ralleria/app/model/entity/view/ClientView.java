/*
 * Represents a customer with its code, names, pinyin forms, category, industry, address, map
 * coordinates and distance, plus the inherited creator, salesperson and comment count, and builds
 * it from server JSON. parse(String) unwraps the "result"/"data" envelope and passes the data
 * object to parse(JSONObject), which fills inherited fields directly and its own fields through
 * setters.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 客户视图
 * 
 */
public class ClientView extends CommentEntity {

	private static final long serialVersionUID = -7909070150509064066L;
	
	/** 客户编号 */
	private String no;
	
	/** 客户名称 */
	private String name;
	
	/** 客户昵称 */
	private String nickName;
	
	/** 简拼 */
	private String pinYinHead;
	
	/** 全拼 */
	private String pinYin;
	
	/** 分类ID */
	private String categoryId;
	
	/** 分类名称 */
	private String categoryName;
	
	/** 县域区 */
	private String county;
	
	/** 地址 */
	private String address;
	
	/** 行业ID */
	private String industryId;
	
	/** 行业名称 */
	private String industryName;
	
	/** 坐标类型 */
	private String coordType;
	
	/** 纬度 */
	private double latitude;
	
	/** 经度 */
	private double longitude;
	
	/** 半径 */
	private double radius;
	
	/** 完整地址 */
	private String fullAddress;
	
	/** 距离 */
	private double distance;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * Overrides the base accessor so callers using the base type get this class's private name;
	 * the pinyin accessors below follow the same pattern.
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

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCoordType() {
		return coordType;
	}

	public void setCoordType(String coordType) {
		this.coordType = coordType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * 根据Json串获取实体对象
	 * 
	 * @param json
	 * @return
	 * @throws AppException
	 */
	public static ClientView parse(String json) throws AppException {
		// Null is returned for empty input or when "data" is absent or not an object; a "result"
		// object is attached only if data also parsed.
		ClientView entity = null;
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
			// The raw input becomes the exception message so malformed payloads can be seen in the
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
	public static ClientView parse(JSONObject tempObject) throws AppException {
		try {
			ClientView entity = new ClientView();
			
			// Text keys that are missing come back as empty strings from optString, so these
			// fields are never null after parsing.
			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// Face keys get the file-service prefix only when non-empty, so an absent face leaves
			// the field null.
			if(StringUtils.isNotEmpty(tempObject.optString("createrFace"))){
				entity.createrFace = "http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("createrFace");
			}
			entity.salerId = tempObject.optString("salerId");
			entity.salerName = tempObject.optString("salerName");
			if(StringUtils.isNotEmpty(tempObject.optString("salerFace"))){
				entity.salerFace = "http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("salerFace");
			}
			// apino is filled here but not by the activity or opportunity parsers.
			entity.apino = tempObject.optString("apino");
			entity.setNo(tempObject.optString("no"));
			entity.setName(tempObject.optString("name"));
			entity.setNickName(tempObject.optString("nickName"));
			entity.setPinYinHead(tempObject.optString("pinYinHead"));
			entity.setPinYin(tempObject.optString("pinYin"));
			entity.setCategoryId(tempObject.optString("categoryId"));
			entity.setCategoryName(tempObject.optString("categoryName"));
			entity.setCounty(tempObject.optString("county"));
			entity.setAddress(tempObject.optString("address"));
			entity.setIndustryId(tempObject.optString("industryId"));
			entity.setIndustryName(tempObject.optString("industryName"));
			entity.setCoordType(tempObject.optString("coordType"));
			// optDouble with 0 as the default gives 0 for a missing or non-numeric value, so a
			// client without coordinates reports latitude 0 and longitude 0 rather than an absent
			// position; radius and distance behave alike.
			entity.setLatitude(tempObject.optDouble("latitude", 0));
			entity.setLongitude(tempObject.optDouble("longitude", 0));
			entity.setRadius(tempObject.optDouble("radius", 0));
			entity.setFullAddress(tempObject.optString("fullAddress"));
			entity.setDistance(tempObject.optDouble("distance", 0));
			// answerCount goes through optString and StringUtils.toInt rather than optInt, the
			// same way BusinessView reads it.
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			
			return entity;
		} catch (Exception e) {
			// Failures during field mapping are rethrown as a JSON AppException without the input
			// text.
			throw AppException.json(e);
		}
	}
	
}
