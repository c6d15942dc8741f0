/*
 * Converts a server JSON reply into one page of SigninView records plus its Result. The string
 * parse pulls out "result" and "data", builds the list from "data" and attaches the Result. The
 * object parse sets the four paging counters, which are 0 when absent. It keeps only rows that
 * parse to a non-empty id.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.SigninView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到列表
 */
public class SigninViewList extends EntityList<SigninView> {

	private static final long serialVersionUID = -9181988358697147307L;
	
	/**
	 * 全部
	 */
	public static final int CATALOG_ALL = 1;

	public static SigninViewList parse(final String json) throws AppException {
		SigninViewList resultList = null;
		Result result = null;
		try {
			// Empty input, or a reply lacking a "data" object, makes this return null.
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
			// Every failure is rewrapped with the raw JSON as the cause's message, including an
			// AppException from the object parse.
			throw AppException.json(new Exception(json, e));
		}
		return resultList;
	}

	public static SigninViewList parse(final JSONObject tempObject)
			throws AppException {
		try {
			SigninViewList resultList = new SigninViewList();

			resultList.pageNum = tempObject.optInt("pageNum");
			resultList.pageSize = tempObject.optInt("pageSize");
			resultList.pageCount = tempObject.optInt("pageCount");
			resultList.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {

				for (int i = 0; i < tempArray.length(); i++) {

					SigninView entity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null)
						entity = SigninView.parse(tempArray.getJSONObject(i));

					// Rows with an empty id are dropped. The list can therefore hold fewer items
					// than "dataRows" has entries, while the paging counters still carry the
					// server's figures.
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
