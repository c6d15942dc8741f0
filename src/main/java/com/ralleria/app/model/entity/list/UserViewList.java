/*
 * Builds one page of UserView records from a server JSON reply. The "data" object supplies the
 * paging counters and the "dataRows" array. The "result" object, when present next to it, is
 * attached to the finished list. A row is kept only when it is a JSON object whose parsed id
 * StringUtils accepts as non-empty.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UserView列表
 */
public class UserViewList extends EntityList<UserView> {

	private static final long serialVersionUID = -3348565285334023794L;

	/**
	 * 全部
	 */
	public static final int CATALOG_ALL = 1;

	public static UserViewList parse(final String json) throws AppException {
		UserViewList resultList = null;
		Result result = null;
		try {
			// Returns null unless the input is non-empty and contains a "data" object.
			if (StringUtils.isNotEmpty(json)) {
				JSONObject tempObject = new JSONObject(json);

				if (tempObject.optJSONObject("result") != null)
					result = Result.parse(tempObject.getJSONObject("result"));

				if (tempObject.optJSONObject("data") != null)
					resultList = parse(tempObject.getJSONObject("data"));

				if (result != null && resultList != null)
					resultList.result = result;
			}
		} catch (Exception e) {
			// The cause's message is the raw JSON text. An AppException from the object parse is
			// wrapped again here.
			throw AppException.json(new Exception(json, e));
		}
		return resultList;
	}

	public static UserViewList parse(final JSONObject tempObject)
			throws AppException {
		try {
			UserViewList resultList = new UserViewList();

			resultList.pageNum = tempObject.optInt("pageNum");
			resultList.pageSize = tempObject.optInt("pageSize");
			resultList.pageCount = tempObject.optInt("pageCount");
			resultList.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {

				for (int i = 0; i < tempArray.length(); i++) {

					UserView entity = null;
					// Both null entries and values that are not JSON objects are skipped before
					// UserView.parse is reached.
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null)
						entity = UserView.parse(tempArray.getJSONObject(i));

					// Entities without an id are discarded, so for rows [{id:"7"}, {id:""}] only
					// the first is added.
					if (entity != null
							&& StringUtils.isNotEmpty(entity.getId()))
						resultList.getList().add(entity);
				}
			}
			return resultList;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
