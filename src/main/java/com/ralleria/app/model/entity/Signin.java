/*
 * Holds one visit check-in, with its time, note, coordinate type, latitude, longitude, accuracy
 * radius and address parts, and builds it from server JSON. parse(String) unwraps the
 * "result"/"data" envelope and passes "data" to parse(JSONObject). It stores the Result on the
 * entity only when both exist, and any failure becomes an AppException.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 拜访签到类
 */
public class Signin extends CommentEntity {

	private static final long serialVersionUID = -1619702482242412721L;

	private String signTime;			// 签到时间
	private String content;				// 签到备注
	private String coordType;			// 坐标类型
	/**
	 * Defaults to 0 when the JSON lacks a usable value, so an absent coordinate reads the same as
	 * a real 0.
	 */
	private double latitude;			// 纬度
	private double longitude;			// 经度
	private double radius;				// 半径精度
	private String province;			// 省
	private String city;				// 市
	private String county;				// 区
	private String address;				// 详细地址

	public String getSignTime() {
		return signTime;
	}
	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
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

	/**
	 * Returns null when the input fails StringUtils.isNotEmpty or has no "data" object, and the
	 * raw input becomes the wrapped exception's message on failure.
	 */
	public static Signin parse(String jsonString) throws AppException {
		Signin entity = null;
		Result result = null;

		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);

				if (jsonObject.optJSONObject("result") != null)
					result = Result.parse(jsonObject.getJSONObject("result"));
				if (jsonObject.optJSONObject("data") != null)
					entity = Signin.parse(jsonObject.getJSONObject("data"));

				if (result != null && entity != null) {
					entity.result = result;
				}
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(jsonString, e));
		}

		return entity;
	}

	/**
	 * Fills the inherited id, date, creator and saler fields before the check-in fields. The face
	 * values are set only when non-empty, as keys appended to a fixed file-download URL.
	 */
	public static Signin parse(JSONObject jsonObject) throws AppException {
		try {
			Signin entity = new Signin();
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

			entity.setSignTime(jsonObject.optString("signTime"));
			entity.setContent(jsonObject.optString("content"));
			entity.setCoordType(jsonObject.optString("coordType"));
			// org.json optDouble accepts a number or a numeric string such as "31.2" and returns
			// the 0 default for a missing, null or non-numeric value. So a point sent without
			// coordinates becomes 0, 0 rather than failing.
			entity.setLatitude(jsonObject.optDouble("latitude", 0));
			entity.setLongitude(jsonObject.optDouble("longitude", 0));
			entity.setRadius(jsonObject.optDouble("radius", 0));
			entity.setProvince(jsonObject.optString("province"));
			entity.setCity(jsonObject.optString("city"));
			entity.setCounty(jsonObject.optString("county"));
			entity.setAddress(jsonObject.optString("address"));
			// answerCount goes through StringUtils.toInt with 0 passed as the default, unlike the
			// coordinates, which use optDouble directly.
			entity.setAnswerCount(StringUtils.toInt(
					jsonObject.optString("answerCount"), 0));
			
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
