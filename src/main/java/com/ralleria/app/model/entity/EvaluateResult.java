/*
 * Carries a rank number and a summed score for each of four periods: month, season, half year and
 * year. parse(String) unwraps the reply envelope, turning "result" into a Result and passing
 * "data" to parse(JSONObject). That method fills the inherited Entity fields and then reads the
 * eight period values directly with optLong and optDouble. No further conversion is applied.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 考核结果
 */
public class EvaluateResult extends Entity {

	private static final long serialVersionUID = -923555670340571844L;
	/**
	 * Fields come in pairs per period: a long sort position and a double summed score, each read
	 * from the JSON key of the same name.
	 */
	private long month_sortNo;
	private double month_sumScore;
	private long season_sortNo;
	private double season_sumScore;
	private long halfyear_sortNo;
	private double halfyear_sumScore;
	private long year_sortNo;
	private double year_sumScore;
	public long getMonth_sortNo() {
		return month_sortNo;
	}
	public void setMonth_sortNo(long month_sortNo) {
		this.month_sortNo = month_sortNo;
	}
	public double getMonth_sumScore() {
		return month_sumScore;
	}
	public void setMonth_sumScore(double month_sumScore) {
		this.month_sumScore = month_sumScore;
	}
	public long getSeason_sortNo() {
		return season_sortNo;
	}
	public void setSeason_sortNo(long season_sortNo) {
		this.season_sortNo = season_sortNo;
	}
	public double getSeason_sumScore() {
		return season_sumScore;
	}
	public void setSeason_sumScore(double season_sumScore) {
		this.season_sumScore = season_sumScore;
	}
	public long getHalfyear_sortNo() {
		return halfyear_sortNo;
	}
	public void setHalfyear_sortNo(long halfyear_sortNo) {
		this.halfyear_sortNo = halfyear_sortNo;
	}
	public double getHalfyear_sumScore() {
		return halfyear_sumScore;
	}
	public void setHalfyear_sumScore(double halfyear_sumScore) {
		this.halfyear_sumScore = halfyear_sumScore;
	}
	public long getYear_sortNo() {
		return year_sortNo;
	}
	public void setYear_sortNo(long year_sortNo) {
		this.year_sortNo = year_sortNo;
	}
	public double getYear_sumScore() {
		return year_sumScore;
	}
	public void setYear_sumScore(double year_sumScore) {
		this.year_sumScore = year_sumScore;
	}

	/**
	 * Yields null when the string is empty or has no "data" object, and attaches the Result only
	 * to a built entity. Errors are rethrown as AppException.json with the input text and the
	 * original cause.
	 */
	public static EvaluateResult parse(String jsonString) throws AppException {
		EvaluateResult entity = null;
		Result res = null;
		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optJSONObject("result") != null) {
					res = Result.parse(jsonObject.getJSONObject("result"));
				}
				if (jsonObject.optJSONObject("data") != null) {
					entity = parse(jsonObject.getJSONObject("data"));
				}

				if (res != null && entity != null) {
					entity.result = res;
				}
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(jsonString, e));
		}

		return entity;
	}

	public static EvaluateResult parse(JSONObject tempObject) throws AppException {
		EvaluateResult entity = null;
		try {

			entity = new EvaluateResult();

			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// An empty or absent face key leaves createrFace as Entity set it; otherwise the key
			// is appended to a fixed download prefix.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				entity.createrFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			}
			// optLong gives 0 for a missing or unparseable key, so an absent rank reads as 0.
			// optDouble with no default gives NaN, so a missing score reads as NaN rather than 0.
			// Test scores with Double.isNaN, since NaN never equals itself.
			entity.setMonth_sortNo(tempObject.optLong("month_sortNo"));
			entity.setMonth_sumScore(tempObject.optDouble("month_sumScore"));
			entity.setSeason_sortNo(tempObject.optLong("season_sortNo"));
			entity.setSeason_sumScore(tempObject.optDouble("season_sumScore"));
			entity.setHalfyear_sortNo(tempObject.optLong("halfyear_sortNo"));
			entity.setHalfyear_sumScore(tempObject
					.optDouble("halfyear_sumScore"));
			entity.setYear_sortNo(tempObject.optLong("year_sortNo"));
			entity.setYear_sumScore(tempObject.optDouble("year_sumScore"));

		} catch (Exception e) {
			throw AppException.json(e);
		}
		return entity;
	}
}
