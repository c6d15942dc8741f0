package com.ralleria.app.api;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.utils.TLog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads the envelope {"result":{"errorCode","errorMessage"},"data"} of an answer. errorCode 1
 * calls onSuccess(code, body, args) with the whole body; any other code, an HTTP failure, an
 * unreadable body or an exception thrown by onSuccess calls onFailure(code, errorMessage, args).
 * The args given to the constructor are handed back to every callback.
 */
public abstract class OperationResponseHandler extends AsyncHttpResponseHandler {

	private static final String TAG = "OperationResponseHandler";

	private final Object[] args;

	public OperationResponseHandler(Looper looper, Object... args) {
		super(looper);
		this.args = args;
	}

	public OperationResponseHandler(Object... args) {
		this.args = args;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String body = responseBody == null ? "" : new String(responseBody);
		int code;
		String message;
		try {
			JSONObject result = new JSONObject(body).getJSONObject("result");
			code = result.optInt("errorCode");
			message = result.optString("errorMessage");
		} catch (Exception e) {
			TLog.log(TAG, "unreadable answer: " + body);
			onFailure(statusCode, "数据解析失败", args);
			return;
		}
		if (code != 1) {
			onFailure(code, message, args);
			return;
		}
		try {
			onSuccess(code, body, args);
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(statusCode, "数据解析失败", args);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		TLog.log(TAG, "request failed " + statusCode + ": " + error);
		int code = statusCode;
		String message = "网络连接失败，请稍后重试";
		try {
			// An error status may still carry the envelope with a message for the user.
			JSONObject result = new JSONObject(new String(responseBody)).getJSONObject("result");
			code = result.optInt("errorCode", statusCode);
			message = result.optString("errorMessage", message);
		} catch (Exception ignored) {
		}
		onFailure(code, message, args);
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		onProgress(bytesWritten, totalSize, args);
	}

	public void onProgress(long bytesWritten, long totalSize, Object[] args) {
	}

	public void onSuccess(int code, String body, Object[] args) throws Exception {
	}

	public void onFailure(int code, String errorMessage, Object[] args) {
	}
}
