/*
 * Builds a paged list of ActiveView entries from a JSON response. The String overload reads the
 * top-level "result" and "data" objects, hands "data" to the JSONObject overload, and sets the
 * list's result only when both were found. The JSONObject overload copies the four paging counters
 * and adds one entry per usable "dataRows" element.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.ActiveView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动视图列表
 */
public class ActiveViewList extends EntityList<ActiveView> {

	private static final long serialVersionUID = 3797339489248627872L;
	
	/**
	 * Returns null when the text is null or empty, or when "data" is missing or not an object; a
	 * parsed "result" is then dropped.
	 */
	public static ActiveViewList parse(String json) throws AppException {
		Result result = null;
		ActiveViewList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = ActiveViewList
							.parse(jsonObj.getJSONObject("data"));
				}
				if (result != null && list != null) {
					list.result = result;
				}
			}
		} catch (Exception e) {
			// The raw JSON text becomes the message of the wrapper, so the failing payload travels
			// with the error; an AppException thrown by the inner parse is caught here and wrapped
			// again.
			throw AppException.json(new Exception(json, e));
		}

		return list;
	}

	/**
	 * 解析活动列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static ActiveViewList parse(JSONObject tempObject)
			throws AppException {
		try {

			ActiveViewList list = new ActiveViewList();

			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					ActiveView actViewEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						actViewEntity = ActiveView.parse(tempArray
								.getJSONObject(i));
					}

					if (actViewEntity != null
							&& StringUtils.isNotEmpty(actViewEntity.getId())) {
						list.getList().add(actViewEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

}
