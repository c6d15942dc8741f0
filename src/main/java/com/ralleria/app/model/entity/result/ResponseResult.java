/*
 * Pairs the server result with a typed data payload, both exposed only through getters.
 */
package com.ralleria.app.model.entity.result;

import com.ralleria.app.model.Base;
import com.ralleria.app.model.Result;

/**
 * @title: 应答 {"result":{...},"data":{...}}，由Gson按子类确定的T解析data
 */
public class ResponseResult<T> extends Base {

	private static final long serialVersionUID = -6620717806391340236L;

	private Result result;
	private T data;

	public Result getResult() {
		return result;
	}

	public T getData() {
		return data;
	}
}
