/*
 * Builds sign-in records from server JSON. The string parse unwraps an envelope's "result" and
 * "data" objects, hands "data" to the JSONObject parse, and attaches the result to the built view.
 * The JSONObject parse fills the inherited record fields plus sign time, content, coordinate type,
 * position, radius and address.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * @ClassName:    SigninView
 * @Description:签到view
 */
public class SigninView extends CommentEntity {

	private static final long serialVersionUID = -2500321819114957717L;

	/** 签到时间 */
	private String signTime;

	/** 内容 */
	private String content;

	/** 坐标类型 */
	private String coordType;

	/** 纬度位置 */
	private double latitude;

	/** 经度位置 */
	private double longitude;

	/** 精度 */
	private double radius;

	/** 地址 */
	private String address;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @Title:        parse
	 * @Description:  json解析
	 * @param:        @param json
	 * @param:        @return
	 * @param:        @throws AppException
	 * @return:       SigninView return
	 * @throws
	 */
	public static SigninView parse(String json) throws AppException {
		// Null is returned for empty input, or when no "data" object is present even if "result"
		// exists.
		SigninView signinView = null;
		Result result = null;
		try {
			// A "result" or "data" value that is not a JSON object is treated as absent rather
			// than as an error.
			if (StringUtils.isNotEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if (object.optJSONObject("result") != null) {
					result = Result.parse(object.getJSONObject("result"));
				}
				if (object.optJSONObject("data") != null) {
					signinView = parse(object.getJSONObject("data"));
				}
				if (result != null && signinView != null) {
					signinView.result = result;
				}
			}
		} catch (Exception e) {
			// The raw input text becomes the message of the wrapped exception, so the failing
			// payload is kept with the error.
			throw AppException.json(new Exception(json, e));
		}
		return signinView;
	}

	/**
	 * @Title:        parse
	 * @Description:  json解析
	 * @param:        @param tempObject
	 * @param:        @return
	 * @param:        @throws AppException
	 * @return:       SigninView return
	 * @throws
	 */
	public static SigninView parse(JSONObject tempObject) throws AppException {
		try {
			SigninView cv = new SigninView();
			cv.id = tempObject.optString("id");
			cv.createDate = tempObject.optString("createDate");
			cv.modifyDate = tempObject.optString("modifyDate");
			cv.createrId = tempObject.optString("createrId");
			cv.createrName = tempObject.optString("createrName");
			// A non-empty face key is appended to the fixed file-service prefix to build an
			// address; otherwise the field is not assigned.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
				cv.createrFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			cv.salerId = tempObject.optString("salerId");
			cv.salerName = tempObject.optString("salerName");
			if (StringUtils.isNotEmpty(tempObject.optString("salerFace")))
				cv.salerFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("salerFace");
			// No state, pinyin or visitor fields are read here, unlike the reservation view.
			cv.signTime = tempObject.optString("signTime");
			cv.content = tempObject.optString("content");
			cv.coordType = tempObject.optString("coordType");
			// A missing coordinate becomes 0, so a 0,0 position cannot be told apart from no
			// position. The same default applies to radius.
			cv.latitude = tempObject.optDouble("latitude", 0);
			cv.longitude = tempObject.optDouble("longitude", 0);
			cv.radius = tempObject.optDouble("radius", 0);
			cv.address = tempObject.optString("address");
			// The count is read as text and goes through StringUtils.toInt with 0 as the fallback.
			cv.answerCount = StringUtils.toInt(
					tempObject.optString("answerCount"), 0);
			return cv;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
