/*
 * Sends the reservation (appointment) requests. Each static method fills a new RequestParams and
 * passes it, with an action path and the caller's handler, to getResult for lookups or to
 * postResult for createReservation and methodReservation. Replies come back asynchronously through
 * the handler. getReservationList uses the same paging keys and _startTime/_endTime range as the
 * negotiation list, and nothing is kept between calls.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Reservation;
import com.ralleria.app.utils.StringUtils;

/**
 * 预约信息接口
 */
public class ReservationApi extends BaseApi {
	public static final String CANCEL = "cancel";

	/**
	 * 预约客户信息列表
	 * @param catalog 信息类别 <br>
	 * 41=我的预约客户列表/42=我下属的预约客户列表/43=未提交汇报预约客户
	 * @param pageIndex 页码 从0开始
	 * @param keyId 关键字ID 设置后将按关键字自动定位页码
	 * @param property 排序列 <br>
	 * reservation.linkmanName-联系人名称<br>
	 * reservation.clientName-客户名<br>
	 * reservation.perTime-开始时间
	 * reservation.endTime-结束时间
	 * @param keyword 查询关键字
	 * @param startTime 预约开始时间开始
	 * @param endTime 预约开始时间结束
	 * @param handler 回调响应中有
	 * reservationList(预约客户信息集合)及PageInfo(页面信息)<br>
	 */
	public static void getReservationList(int catalog, int pageIndex,
			String keyId, String property, String keyword, long startTime, long endTime,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		// The page size comes from DEF_PAGE_SIZE in BaseApi, not from the caller, so pageIndex
		// counts pages of that fixed size.
		params.put("pageSize", DEF_PAGE_SIZE);
		params.put("keyId", keyId);
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);
		// Both time bounds are put on every call as long values, with no check that the start is
		// before the end.
		params.put("_startTime", startTime);
		params.put("_endTime", endTime);
		String url = "reservation!getList.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 取得预约客户详细信息
	 * @param keyId 预约客户ID
	 * @param handler 回调响应中有
	 * reservation(预约客户信息)<br>
	 * uploadToken(七牛上传凭证) <br>
	 */
	public static void getReservationDetail(String keyId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "reservation!getDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 获取新建预约客户信息初始化
	 * @param clientId 客户ID
	 * @param linkmanId 联系人ID
	 * @param handler 回调函数中有
	 * uploadToken(七牛上传凭证)
	 */
	public static void initReservationDetail(String clientId, String linkmanId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("clientId", clientId);
		params.put("linkmanId", linkmanId);
		
		String url = "reservation!initDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 新建预约客户信息流程
	 * @param reservation 预约客户信息对象
	 * @param handler 回调响应
	 */
	public static void createReservation(Reservation reservation,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Only text fields that pass StringUtils.isNotEmpty go into the request. Unlike the
		// negotiation form, there are no numeric or location fields, so every key here is text. A
		// null reservation throws a NullPointerException on this first getter.
		if(StringUtils.isNotEmpty(reservation.getClientId()))
			params.put("clientId", reservation.getClientId());
		if(StringUtils.isNotEmpty(reservation.getSubject())) 
			params.put("reservation.subject", reservation.getSubject());
		if(StringUtils.isNotEmpty(reservation.getWayId())) 
			params.put("wayId", reservation.getWayId());
		// The start time is read from getPerTime and posted as reservation.perTime, matching the
		// perTime sort column offered by the list.
		if(StringUtils.isNotEmpty(reservation.getPerTime()))
			params.put("reservation.perTime", reservation.getPerTime());
		if(StringUtils.isNotEmpty(reservation.getEndTime())) 
			params.put("reservation.endTime", reservation.getEndTime());
		if(StringUtils.isNotEmpty(reservation.getContent())) 
			params.put("reservation.content", reservation.getContent());
		if(StringUtils.isNotEmpty(reservation.getLinkmanIds())) 
			params.put("linkmanIds", reservation.getLinkmanIds());
		if(StringUtils.isNotEmpty(reservation.getVisitmanIds())) 
			params.put("visitmanIds", reservation.getVisitmanIds());
		// The entity's negotiationFrom value is posted under reservation.negoFrom.
		if(StringUtils.isNotEmpty(reservation.getNegotiationFrom())) 
			params.put("reservation.negoFrom", reservation.getNegotiationFrom());
		// A non-empty id is posted as keyId, the key the detail lookup also takes, alongside the
		// timestamp when present.
		if(StringUtils.isNotEmpty(reservation.getId())) 
			params.put("keyId", reservation.getId());
		if(StringUtils.isNotEmpty(reservation.getTimestamp())) 
			params.put("timestamp", reservation.getTimestamp());
	
		String url = "reservation!create.action";
		postResult(url, params, handler);
	}
	
	/**
	 * 审批预约完成/预约取消
	 * @param keyId 预约ID
	 * @param oper Y-同意
	 * N-不同意
	 * @param reasonText 原因阐述
	 * @param handler 回调响应
	 */
	public static void methodReservation(String keyId, String oper, String reasonText,
		AsyncHttpResponseHandler handler) {
		// keyId, oper and reasonText are put as given without any emptiness check, unlike the
		// fields in createReservation, and the request is then posted.
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		params.put("oper", oper);
		params.put("reasonText", reasonText);
		String url = "reservation!method.action";
		postResult(url, params, handler);
	}
}
