/*
 * Turns a JSON response into a paged list of ClientView entries. The String overload reads
 * "result" and "data", hands "data" to the JSONObject overload and sets the list's result when
 * both were present. The JSONObject overload copies the paging counters and adds each "dataRows"
 * object whose ClientView has a non-empty id.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.ClientView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户列表
 * 
 */
public class ClientViewList extends EntityList<ClientView> {

	public final static int CATALOG_ALL = 1;

	private static final long serialVersionUID = 461073339445897741L;

	public static ClientViewList parse(String json) throws AppException {
		Result result = null;
		ClientViewList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					// Delegating here means a malformed row fails the whole call, surfacing as an
					// AppException wrapped around another.
					list = ClientViewList.parse(jsonObj.getJSONObject("data"));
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
	 * 解析客户列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static ClientViewList parse(JSONObject tempObject)
			throws AppException {
		try {

			ClientViewList list = new ClientViewList();

			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					ClientView clientViewEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						clientViewEntity = ClientView.parse(tempArray
								.getJSONObject(i));
					}

					// For a "dataRows" array of [null, 5, an object], only the object is parsed,
					// and it is kept only if its ClientView has a non-empty id.
					if (clientViewEntity != null
							&& StringUtils.isNotEmpty(clientViewEntity.getId())) {
						list.getList().add(clientViewEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
