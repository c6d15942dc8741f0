/*
 * Parses a JSON response into a paged list of ActivityInfo entries. The String overload splits the
 * response into its "result" and "data" objects and delegates "data" to the JSONObject overload,
 * which reads the paging counters and turns each "dataRows" element into an entry. The Result is
 * copied onto the list afterwards, only when both parts parsed.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.ActivityInfo;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表
 * 
 */
public class ActivityInfoList extends EntityList<ActivityInfo> {

	public final static int CATALOG_ALL = 1;

	private static final long serialVersionUID = 8937364013562791508L;

	public static ActivityInfoList parse(String json) throws AppException {
		Result result = null;
		ActivityInfoList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = ActivityInfoList.parse(jsonObj
							.getJSONObject("data"));
				}
				if (result != null && list != null) {
					list.result = result;
				}
			}
		} catch (Exception e) {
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
	public static ActivityInfoList parse(JSONObject tempObject)
			throws AppException {
		try {

			ActivityInfoList list = new ActivityInfoList();

			// optInt yields 0 for a missing or non-numeric key, so an absent counter reads as 0
			// instead of failing the parse.
			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					ActivityInfo activityInfoEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						activityInfoEntity = ActivityInfo.parse(tempArray
								.getJSONObject(i));
					}

					// A row is kept only if it is a non-null JSON object whose parsed ActivityInfo
					// has a non-empty id; for example, rows [object with id, null, object with
					// empty id] leave one entry.
					if (activityInfoEntity != null
							&& StringUtils.isNotEmpty(activityInfoEntity
									.getId())) {
						list.getList().add(activityInfoEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
