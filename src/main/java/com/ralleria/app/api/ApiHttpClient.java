package com.ralleria.app.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.AppContext;
import com.ralleria.app.utils.TLog;

/**
 * Shared loopj client. Relative urls such as "client!getList.action" are posted under
 * ApiUrls.URL_API_HOST_APP; absolute urls are used as given. Callbacks follow loopj's default: they
 * arrive on the Looper of the thread that made the handler.
 */
public class ApiHttpClient {

	/** JVM property that, when set (e.g. http://127.0.0.1:8080), replaces scheme and host of every API url. */
	public final static String PROPERTY_API_URL = "api.url";

	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClient getHttpClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(20 * 1000);
			client.setUserAgent(ApiClientHelper.getUserAgent(AppContext.instance()));
		}
		return client;
	}

	/**
	 * Swaps scheme and host (with port) of an absolute url for the value of the api.url property;
	 * the path is kept. Returns the url unchanged when the property is not set or the url is not
	 * absolute.
	 */
	public static String apiUrl(String url) {
		String base = System.getProperty(PROPERTY_API_URL);
		if (base == null || base.trim().length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		base = base.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return path < 0 ? base : base + url.substring(path);
	}

	/** 完整请求地址 */
	public static String getAbsoluteApiUrl(String url) {
		if (url.startsWith(ApiUrls.HTTP) || url.startsWith(ApiUrls.HTTPS)) {
			return apiUrl(url);
		}
		while (url.startsWith("/")) {
			url = url.substring(1);
		}
		return apiUrl(ApiUrls.URL_API_HOST_APP) + "/" + url;
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String absolute = getAbsoluteApiUrl(url);
		TLog.log("POST " + absolute);
		getHttpClient().post(absolute, params, handler);
	}
}
