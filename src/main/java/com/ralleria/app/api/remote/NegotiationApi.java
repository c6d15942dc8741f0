/*
 * Builds and sends the requests for customer follow-ups (negotiations and visits). Each static
 * method copies its arguments into a new RequestParams and passes an action path, those params and
 * the caller's handler to getResult or postResult, both inherited from BaseApi. The response
 * therefore reaches the handler asynchronously, and nothing is returned. The two list methods
 * share the paging keys catalog, pageIndex, pageSize, keyId, pageProperty and pageKeyword. The
 * detail and init lookups send only ids, and createNegotiation posts a filtered copy of a
 * Negotiation. No state is kept between calls, so the methods can be called in any order.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Negotiation;
import com.ralleria.app.utils.StringUtils;

/**
 * 客户跟进（商谈\拜访）接口
 */
public class NegotiationApi extends BaseApi {
	/**
	 * 客户跟进（商谈/拜访）信息列表
	 * @param catalog 信息类别<br>
	 * 61=我的商谈列表\62=我下属的商谈列表<br>
	 * 63=我的拜访列表\64=我下属的拜访列表
	 * @param pageIndex 页码 从0开始
	 * @param keyId 关键字ID 设置后将按关键字自动定位页码
	 * @param property 排序列<br>
	 * negotiation.visitmanName-拜访人名称
	 * negotiation.visitmanTime-拜访时间<br>
	 * reservation.linkmanName-联系人名称<br>
	 * reservation.clientName-客户名称<br>
	 * @param keyword 查询关键字<br>
	 * @param startTime 拜访开始时间开始
	 * @param endTime 拜访开始时间结束
	 * @param handler 回调响应中有<br>
	 * negotiationList(客户跟进（商谈/拜访）信息集合)及PageInfo(页面信息)<br>
	 */
	public static void getNegotiationList(int catalog, int pageIndex,
			String keyId, String property, String keyword, long startTime, long endTime,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		// The caller cannot choose the page size. Every list request uses the DEF_PAGE_SIZE
		// constant inherited from BaseApi, so pageIndex counts pages of that size.
		params.put("pageSize", DEF_PAGE_SIZE);
		params.put("keyId", keyId);
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);
		// The time range is sent as the two long values under the underscore-prefixed keys. Both
		// bounds are always put, including a value of 0.
		params.put("_startTime", startTime);
		params.put("_endTime", endTime);
		String url = "negotiation!getList.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 客户跟进（商谈\拜访）信息列表
	 * @param catalog 信息类别<br>
	 * 61=我的商谈列表\62=我下属的商谈列表<br>
	 * 63=我的拜访列表\64=我下属的拜访列表
	 * @param pageIndex 页码 从0开始
	 * @param keyId 关键字ID 设置后将按关键字自动定位页码
	 * @param property 排序列<br>
	 * negotiation.visitmanName-拜访人名称
	 * negotiation.visitmanTime-拜访时间<br>
	 * reservation.linkmanName-联系人名称<br>
	 * reservation.clientName-客户名称<br>
	 * @param keyword 查询关键字<br>
	 * @param handler 回调响应中有<br>
	 * negotiationList(客户跟进（商谈\拜访）信息集合)及PageInfo(页面信息)<br>
	 */
	public static void getConnectNegotiationList(int catalog, int pageIndex,
			String keyId, String property, String keyword, 
			AsyncHttpResponseHandler handler) {
		// Uses the same paging keys as getNegotiationList, but sends no time range and goes to a
		// different action.
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", DEF_PAGE_SIZE);
		params.put("keyId", keyId);
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);
		String url = "negotiation!getConnectNegotiationList.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 取得客户跟进（商谈\拜访）详细信息
	 * @param keyId 客户跟进（商谈\拜访）ID
	 * @param handler 回调响应中有<br>
	 * negotiation(客户跟进信息商谈)<br>
	 * uploadToken(七牛上传凭证)<br>
	 */
	public static void getNegotiationDetail(String keyId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "negotiation!getDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 获取新建客户跟进（商谈\拜访）信息初始化
	 * @param clientId 客户ID
	 * @param reservationId 预约ID
	 * @param handler 回调函数中有<br>
	 * String uploadToken(七牛上传凭证)
	 */
	public static void initNegotiationDetail(String clientId, String reservationId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("clientId", clientId);
		params.put("reservationId", reservationId);
		
		String url = "negotiation!initDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 新建客户跟进（商谈\拜访）流程
	 * @param negotiation 客户跟进（商谈\拜访）对象
	 * @param handler 回调响应
	 */
	public static void createNegotiation(Negotiation negotiation,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Each text field is added only when StringUtils.isNotEmpty accepts it, so a rejected
		// value leaves its key out of the request entirely. Entity fields go under the
		// negotiation. prefix, while ids and location use bare keys. A null negotiation fails on
		// this first getter with a NullPointerException, before any request is built or sent.
		if(StringUtils.isNotEmpty(negotiation.getClientId()))
			params.put("clientId", negotiation.getClientId());
		if(StringUtils.isNotEmpty(negotiation.getReservationId()))
			params.put("reservationId", negotiation.getReservationId());
		if(StringUtils.isNotEmpty(negotiation.getSubject())) 
			params.put("negotiation.subject", negotiation.getSubject());
		if(StringUtils.isNotEmpty(negotiation.getWayId())) 
			params.put("wayId", negotiation.getWayId());
		if(StringUtils.isNotEmpty(negotiation.getStartTime()))
			params.put("negotiation.startTime", negotiation.getStartTime());
		if(StringUtils.isNotEmpty(negotiation.getEndTime())) 
			params.put("negotiation.endTime", negotiation.getEndTime());
		if(StringUtils.isNotEmpty(negotiation.getPlace())) 
			params.put("negotiation.place", negotiation.getPlace());
		// Numeric fields are sent only when greater than zero. A cost of 0, and a latitude,
		// longitude or radius at or below zero, are omitted rather than sent.
		if(negotiation.getCostMoney() > 0) 
			params.put("negotiation.costMoney", negotiation.getCostMoney());
		if(StringUtils.isNotEmpty(negotiation.getContent())) 
			params.put("negotiation.content", negotiation.getContent());
		if(StringUtils.isNotEmpty(negotiation.getLinkmanIds())) 
			params.put("linkmanIds", negotiation.getLinkmanIds());
		if(StringUtils.isNotEmpty(negotiation.getVisitmanIds())) 
			params.put("visitmanIds", negotiation.getVisitmanIds());
		// The entity's negotiationFrom value is posted under the shorter key negotiation.negoFrom.
		if(StringUtils.isNotEmpty(negotiation.getNegotiationFrom())) 
			params.put("negotiation.negoFrom", negotiation.getNegotiationFrom());
		if(negotiation.getLatitude() > 0) 
			params.put("latitude", negotiation.getLatitude());
		if(negotiation.getLongitude() > 0) 
			params.put("longitude", negotiation.getLongitude());
		if(negotiation.getRadius() > 0) 
			params.put("radius", negotiation.getRadius());
		if(StringUtils.isNotEmpty(negotiation.getCoordType())) 
			params.put("coordType", negotiation.getCoordType());
		// A non-empty id is posted as keyId, the same key getNegotiationDetail uses for a record
		// id. It travels together with the timestamp below when that is present.
		if(StringUtils.isNotEmpty(negotiation.getId())) 
			params.put("keyId", negotiation.getId());
		if(StringUtils.isNotEmpty(negotiation.getTimestamp())) 
			params.put("timestamp", negotiation.getTimestamp());
	
		String url = "negotiation!create.action";
		// Unlike the lookups above, creation goes through postResult rather than getResult.
		postResult(url, params, handler);
	}
}
