/*
 * Reads the result object of a server reply into errorCode and errorMessage, and OK reports
 * whether the call succeeded.
 */
package com.ralleria.app.model;

import com.ralleria.app.AppException;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 服务器返回的操作结果：errorCode为1表示成功，其他值时errorMessage为提示信息
 */
public class Result extends com.ralleria.app.model.base.Result {

	private static final long serialVersionUID = 2480427561239817236L;

	public boolean OK() {
		// A missing errorCode reads as 0, so such a reply counts as failed.
		return errorCode == 1;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 解析应答 {"result":{...},"data":...} 中的result部分；没有result对象时返回null
	 */
	public static Result parse(String json) throws AppException {
		try {
			// A null or empty body gives null, not an exception.
			if (StringUtils.isEmpty(json))
				return null;
			JSONObject jsonObject = new JSONObject(json);
			JSONObject result = jsonObject.optJSONObject("result");
			return result != null ? parse(result) : null;
		} catch (AppException e) {
			// Rethrown as is, so it is not wrapped twice.
			throw e;
		} catch (Exception e) {
			// Other parse errors are wrapped with the raw reply text as message, which keeps the
			// bad body for diagnosis.
			throw AppException.json(new Exception(json, e));
		}
	}

	public static Result parse(JSONObject jsonObject) throws AppException {
		try {
			Result result = new Result();
			// optInt and optString return 0 and empty string for missing keys, so this step does
			// not fail on them.
			result.errorCode = jsonObject.optInt("errorCode");
			result.errorMessage = jsonObject.optString("errorMessage");
			return result;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
