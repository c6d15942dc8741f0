/*
 * Parses a JSON response into a paged list of Comment entries. The String overload takes the
 * "result" and "data" objects apart, delegates "data" to the JSONObject overload and attaches the
 * Result only when both were found. The JSONObject overload copies the paging counters and adds
 * each "dataRows" object whose Comment has a non-empty id.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表
 * 
 */
public class CommentList extends EntityList<Comment> {

	public final static int CATALOG_RESERVATION = 1;
	public final static int CATALOG_NEGOTIATION = 2;
	public final static int CATALOG_BUSINESS = 3;
	public final static int CATALOG_CONTRACT = 4;
	public final static int CATALOG_PROCEEDSPLAN = 5;

	private static final long serialVersionUID = -7471579803480477963L;

	/**
	 * Null or empty input yields null without parsing; so does a response whose "data" is missing
	 * or not an object, even if "result" is present.
	 */
	public static CommentList parse(String json) throws AppException {
		Result result = null;
		CommentList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = CommentList.parse(jsonObj.getJSONObject("data"));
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
	 * 解析评论信息列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static CommentList parse(JSONObject tempObject) throws AppException {
		try {

			CommentList list = new CommentList();

			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					Comment comment = null;
					// Together, the isNull and optJSONObject checks let only JSON objects through;
					// JSON null, numbers and strings in "dataRows" are skipped instead of failing
					// the parse.
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						comment = Comment.parse(tempArray.getJSONObject(i));
					}

					if (comment != null && StringUtils.isNotEmpty(comment.getId())) {
						list.getList().add(comment);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
