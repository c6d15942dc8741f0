/*
 * Converts a JSON response into a paged list of ContractView entries. The String overload splits
 * out "result" and "data", delegates "data" to the JSONObject overload, and attaches the Result
 * only when both are present. The JSONObject overload copies the paging counters and keeps each
 * "dataRows" object whose ContractView has a non-empty id.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.ContractView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同列表
 * 
 */
public class ContractViewList extends EntityList<ContractView> {

	public final static int CATALOG_ALL = 1;

	private static final long serialVersionUID = 4624448567130242988L;

	public static ContractViewList parse(String json) throws AppException {
		Result result = null;
		ContractViewList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = ContractViewList.parse(jsonObj
							.getJSONObject("data"));
				}
				if (result != null && list != null) {
					list.result = result;
				}
			}
		} catch (Exception e) {
			// The raw JSON text becomes the message of the wrapper; an AppException from the inner
			// parse is caught here and wrapped again.
			throw AppException.json(new Exception(json, e));
		}

		return list;
	}

	/**
	 * 解析合同列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static ContractViewList parse(JSONObject tempObject)
			throws AppException {
		try {

			ContractViewList list = new ContractViewList();

			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			// A missing or empty "dataRows" array still returns a list, empty but carrying the
			// paging counters.
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					ContractView contractViewEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						contractViewEntity = ContractView.parse(tempArray
								.getJSONObject(i));
					}

					// Rows that are JSON null, not objects, or yield an empty id are dropped, so
					// the list can be shorter than the array.
					if (contractViewEntity != null
							&& StringUtils.isNotEmpty(contractViewEntity.getId())) {
						list.getList().add(contractViewEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
