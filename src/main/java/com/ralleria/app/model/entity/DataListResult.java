/*
 * Reads a list of date strings out of a server JSON reply, alongside the shared Entity fields.
 * parse(String) parses the envelope and passes its "data" object to parse(JSONObject). The
 * "result" Result is attached only when both parts are present.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  返回时间和明细对象
 *
 */
public class DataListResult extends Entity {

	private static final long serialVersionUID = 8188674633587397161L;
	
	/**
	 * Starts as an empty list, so getDateList is non-null unless setDateList was given null. parse
	 * replaces it only when the JSON array has at least one element, even if every element is then
	 * skipped.
	 */
	private ArrayList<String> dateList = new ArrayList<String>();// 时间集合

	public ArrayList<String> getDateList() {
		return dateList;
	}

	public void setDateList(ArrayList<String> dateList) {
		this.dateList = dateList;
	}

	/**
	 * Returns null for empty input or when there is no "data" object. Any parse failure becomes
	 * AppException.json carrying the input text as its message.
	 */
	public static DataListResult parse(String jsonString) throws AppException {
		DataListResult entity = null;
		Result res = null;
		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optJSONObject("result") != null) {
					res =  Result.parse(jsonObject.getJSONObject("result"));
				}
				if (jsonObject.optJSONObject("data") != null) {
					entity = parse(jsonObject.getJSONObject("data"));
				}

				if (res != null && entity != null) {
					entity.result = res;
				}
			}
		} catch (Exception e) {
			throw AppException.json( new Exception(jsonString));
		}

		return entity;
	}

	public static DataListResult parse(JSONObject tempObject) throws AppException {
		DataListResult entity = null;
		try {

			entity = new DataListResult();

			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				entity.createrFace = "http://files.example/us/com/file.action?keyId=" + tempObject.getString("createrFace");
			}
			
			JSONArray dateArray = tempObject.optJSONArray("dateList");
			if (dateArray != null && dateArray.length() > 0) {
				ArrayList<String> datetList = new ArrayList<String>();
				for (int i = 0; i < dateArray.length(); i++) {
					// Null slots and entries with empty text are skipped, so an array of ["a",
					// null, ""] yields a list with one string.
					if (dateArray.isNull(i) == false) {
						if (StringUtils.isNotEmpty(dateArray.optString(i))) {
							String optString = dateArray.getString(i);
							datetList.add(optString);
						}
					}
				}
				entity.setDateList(datetList);
			}

		} catch (Exception e) {
			throw AppException.json(e);
		}
		return entity;
	}
}
