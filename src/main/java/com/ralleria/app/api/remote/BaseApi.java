/*
 * Sends authenticated requests for subclasses such as BusinessApi and ChartApi, which build
 * RequestParams and pass a relative action path. When the login check passes, the user's username
 * and digest are appended as query parameters and the request goes to ApiHttpClient.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.AppContext;
import com.ralleria.app.api.ApiHttpClient;
import com.ralleria.app.utils.TDevice;

/**
 * 基本接口类
 */
public class BaseApi {

	/**
	 * Read once from TDevice when the class loads, and used as pageSize by list requests.
	 */
	public static final int DEF_PAGE_SIZE = TDevice.getPageSize();// 默认分页大小

	/**
	 * 添加公共的请求参数:username and digest
	 * 发送POST请求
	 * @param url  请求地址
	 * @param params  请求参数
	 * @param res
	 */
	public static void postResult(String url, RequestParams params, AsyncHttpResponseHandler res) {
		if (params == null) {
			params = new RequestParams();
		}

		// The token check comes first, and initLoginInfo runs only when that check fails. If both
		// fail, no request is sent and the handler gets no callback. The URL must not already
		// carry a query: for example, "business!getList.action" becomes
		// "business!getList.action?u=<name>&digest=<digest>".
		if ((AppContext.instance().isLogin() && AppContext.instance().hasToken()) || AppContext.instance().initLoginInfo()) {
			ApiHttpClient.post(url + "?u=" + AppContext.instance().getToken().username + "&digest=" + AppContext.instance().getToken().digest, params, res);
		}
	}

	/**
	 * 添加公共的请求参数:username and digest
	 * 同样以POST方式发送
	 * @param url  请求地址
	 * @param params  请求参数
	 * @param res
	 */
	public static void getResult(String url, RequestParams params, AsyncHttpResponseHandler res) {
		if (params == null) {
			params = new RequestParams();
		}
		if ((AppContext.instance().isLogin() && AppContext.instance().hasToken()) || AppContext.instance().initLoginInfo()) {
			ApiHttpClient.post(url + "?u=" + AppContext.instance().getToken().username + "&digest=" + AppContext.instance().getToken().digest, params, res);
		}
	}
}
