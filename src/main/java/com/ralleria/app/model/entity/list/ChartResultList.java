/*
 * Parses a JSON response into a paged list of ChartResult entries. The String overload pulls out
 * "result" and "data", delegates "data" to the JSONObject overload and attaches the Result only
 * when both exist. The JSONObject overload reads the paging counters and keeps every non-null
 * ChartResult parsed from an object row, with no id check.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.ChartResult;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图表列表
 * 
 */
public class ChartResultList extends EntityList<ChartResult> {

	public final static int CATALOG_ALL = 1;

	private static final long serialVersionUID = -4749613534570822803L;

	public static ChartResultList parse(String json) throws AppException {
		Result result = null;
		ChartResultList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = ChartResultList
							.parse(jsonObj.getJSONObject("data"));
				}
				if (result != null && list != null) {
					list.result = result;
				}
			}
		} catch (Exception e) {
			// The raw JSON text becomes the message of the wrapper, and an AppException from the
			// inner parse is wrapped a second time here.
			throw AppException.json(new Exception(json, e));
		}

		return list;
	}

	/**
	 * 解析图表列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static ChartResultList parse(JSONObject tempObject)
			throws AppException {
		try {

			ChartResultList list = new ChartResultList();

			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					ChartResult chartResultEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						chartResultEntity = ChartResult.parse(tempArray
								.getJSONObject(i));
					}

					// No id filter applies here: every object row for which ChartResult.parse
					// returns an object becomes an entry, so the entry count can equal the number
					// of object rows.
					if (chartResultEntity != null) {
						list.getList().add(chartResultEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
