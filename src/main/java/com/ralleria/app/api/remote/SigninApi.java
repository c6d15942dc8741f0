/*
 * Sends the check-in requests. getSigninList and getSigninDetail go through getResult, and
 * createSignin posts a filtered copy of a Signin through postResult. Each passes the caller's
 * handler, so the reply arrives asynchronously, and no state is kept here.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Signin;
import com.ralleria.app.utils.StringUtils;

/**
 * 签到接口
 */
public class SigninApi extends BaseApi {
	/**
	 * 签到列表
	 * @param catalog 信息类别 <br>
	 * 17=我的签到列表\18=我好友的签到列表\19=所有签到列表
	 * @param pageIndex 页码 从0开始
	 * @param property 排序列 <br>
	 * signin.signTime-签到时间
	 * @param keyword 查询关键字
	 * @param handler 回调响应中有<br>
	 * signinList(签到集合)及PageInfo(页面信息)<br>
	 */
	public static void getSigninList(int catalog, int pageIndex,
			String property, String keyword, 
			AsyncHttpResponseHandler handler) {
		// Unlike the negotiation and reservation lists, there is no keyId parameter, so only
		// pageIndex picks the page. The page size is fixed by DEF_PAGE_SIZE.
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", DEF_PAGE_SIZE);
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);
		String url = "signin!getList.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 取得签到详细信息
	 * @param keyId 签到ID
	 * @param handler 回调响应中有
	 * signin(签到信息)<br>
	 */
	public static void getSigninDetail(String keyId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "signin!getDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 新建签到流程
	 * @param signin 签到对象
	 * @param handler 回调响应
	 */
	public static void createSignin(Signin signin,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Text fields go in only when StringUtils.isNotEmpty accepts them. Province, city, county,
		// address and coordType use bare keys, while time and content sit under the signin.
		// prefix.
		if(StringUtils.isNotEmpty(signin.getSignTime())) 
			params.put("signin.signTime", signin.getSignTime());
		if(StringUtils.isNotEmpty(signin.getContent())) 
			params.put("signin.content", signin.getContent());
		if(StringUtils.isNotEmpty(signin.getCoordType())) 
			params.put("coordType", signin.getCoordType());
		// Coordinates and radius are sent only when above zero, so a reading of 0 is left out. A
		// latitude of -12.5, for instance, would also be omitted.
		if(signin.getLatitude() > 0) 
			params.put("latitude", signin.getLatitude());
		if(signin.getLongitude() > 0) 
			params.put("longitude", signin.getLongitude());
		if(signin.getRadius() > 0)
			params.put("radius", signin.getRadius());
		if(StringUtils.isNotEmpty(signin.getProvince())) 
			params.put("province", signin.getProvince());
		if(StringUtils.isNotEmpty(signin.getCity())) 
			params.put("city", signin.getCity());
		if(StringUtils.isNotEmpty(signin.getCounty())) 
			params.put("county", signin.getCounty());
		if(StringUtils.isNotEmpty(signin.getAddress())) 
			params.put("address", signin.getAddress());
		// An existing id is posted as keyId, with the timestamp added when present.
		if(StringUtils.isNotEmpty(signin.getId())) 
			params.put("keyId", signin.getId());
		if(StringUtils.isNotEmpty(signin.getTimestamp())) 
			params.put("timestamp", signin.getTimestamp());
		
		String url = "signin!create.action";
		postResult(url, params, handler);
	}
}
