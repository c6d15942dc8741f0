/*
 * Builds a paged list of CommunityView entries from a JSON response. The String overload reads the
 * top-level "result" and "data" objects, passes "data" to the JSONObject overload, and only then
 * copies the Result onto the list. The JSONObject overload fills the four paging counters and adds
 * each "dataRows" object whose entity has a non-empty id.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.CommunityView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区列表
 * 
 */
public class CommunityViewList extends EntityList<CommunityView> {

	public final static int CATALOG_ALL = 1;

	private static final long serialVersionUID = -1610358549793906451L;

	public static CommunityViewList parse(String json) throws AppException {
		Result result = null;
		CommunityViewList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = CommunityViewList.parse(jsonObj
							.getJSONObject("data"));
				}
				// Without a list from "data" the Result is not kept anywhere, so a response with
				// only "result" returns null.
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
	 * 解析社区列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static CommunityViewList parse(JSONObject tempObject)
			throws AppException {
		try {

			CommunityViewList list = new CommunityViewList();

			// optInt gives 0 for a missing or non-numeric key, so an incomplete "data" object
			// still parses with zeroed counters.
			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					CommunityView communityViewEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						communityViewEntity = CommunityView.parse(tempArray
								.getJSONObject(i));
					}

					if (communityViewEntity != null
							&& StringUtils.isNotEmpty(communityViewEntity
									.getId())) {
						list.getList().add(communityViewEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
