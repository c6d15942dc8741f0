/*
 * Converts a JSON response into a paged list of BusinessView entries. The String overload reads
 * "result" and "data", passes "data" to the JSONObject overload, and attaches the Result only when
 * a list was built. The JSONObject overload copies pageNum, pageSize, pageCount and totalCount,
 * then keeps each "dataRows" object whose entity has a non-empty id.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.BusinessView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商机列表
 * 
 */
public class BusinessViewList extends EntityList<BusinessView> {

	public final static int CATALOG_ALL = 1;

	private static final long serialVersionUID = 4519656056541484502L;

	/**
	 * Returns null for null or empty text and whenever "data" is absent; a list exists only when
	 * "data" is a JSON object.
	 */
	public static BusinessViewList parse(String json) throws AppException {
		Result result = null;
		BusinessViewList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = BusinessViewList.parse(jsonObj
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
	 * 解析商机列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static BusinessViewList parse(JSONObject tempObject)
			throws AppException {
		try {

			BusinessViewList list = new BusinessViewList();

			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			// A missing or empty "dataRows" array leaves the list empty while the paging counters
			// keep the values just read.
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					BusinessView businessViewEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						businessViewEntity = BusinessView.parse(tempArray
								.getJSONObject(i));
					}

					if (businessViewEntity != null
							&& StringUtils.isNotEmpty(businessViewEntity
									.getId())) {
						list.getList().add(businessViewEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			// An error in any row ends the whole parse, so no partial list is returned.
			throw AppException.json(e);
		}
	}
}
