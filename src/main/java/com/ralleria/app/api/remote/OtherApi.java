/*
 * Static wrappers that put each endpoint's form keys into a RequestParams and pass it to BaseApi's
 * getResult, or to postResult for the two calls that change data (feedback and marking an activity
 * read). The paged lists send pageIndex with the fixed DEF_PAGE_SIZE, and the calendar calls send
 * a time window as _startTime and _endTime.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.URLs;

/**
 * 其他接口: dictionary, feedback, announcements, activity stream, record history, calendar.
 */
public class OtherApi extends BaseApi {

	/**
	 * 字典列表
	 * @param catalog 字典目录
	 * @param keyWord 字典名 (DictEntryList.getKeyWord: Industry, ClientSource, ...)
	 */
	public static void getDictList(int catalog, String keyWord, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("keyWord", keyWord);
		getResult(URLs.DICT_LIST, params, handler);
	}

	/**
	 * 意见反馈
	 */
	public static void createFeedBack(String content, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("content", content);
		postResult(URLs.FEEDBACK, params, handler);
	}

	/**
	 * 公告详情
	 */
	public static void getAnnouncementDetail(String keyId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		getResult(URLs.ANNOUNCEMENT_DETAIL, params, handler);
	}

	/**
	 * 操作记录列表
	 * @param catalog 241=商机/合同的记录, 242=客户的记录
	 * @param keyId 所属记录的ID
	 */
	public static void getResumeList(int catalog, int pageIndex, String keyId, AsyncHttpResponseHandler handler) {
		// The resume and activity lists share pageParams, so both send the same keys and differ
		// only in the url.
		getResult(URLs.RESUME_LIST, pageParams(catalog, pageIndex, keyId), handler);
	}

	/**
	 * 动态列表
	 */
	public static void getActiveList(int catalog, int pageIndex, String keyId, AsyncHttpResponseHandler handler) {
		getResult(URLs.ACTIVE_LIST, pageParams(catalog, pageIndex, keyId), handler);
	}

	/**
	 * Key set for the simple paged lists: catalog, the owning record's keyId, the page number as
	 * given and the shared page size; unlike the calendar list it carries no pageProperty or
	 * pageKeyword.
	 */
	private static RequestParams pageParams(int catalog, int pageIndex, String keyId) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("keyId", keyId);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", DEF_PAGE_SIZE);
		return params;
	}

	/**
	 * 动态设为已读
	 */
	public static void readActive(String keyId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		postResult(URLs.ACTIVE_READ, params, handler);
	}

	/**
	 * 日程列表
	 * @param startTime 开始时间(毫秒)
	 * @param endTime 结束时间(毫秒)
	 */
	public static void getCalendarEventList(int catalog, int pageIndex, String keyId, String property, String keyword,
			long startTime, long endTime, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", DEF_PAGE_SIZE);
		params.put("keyId", keyId);
		// property and keyword go under the same pageProperty and pageKeyword keys that UserApi's
		// list calls use.
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);
		// The window bounds are sent as raw millisecond longs with no conversion here, so a
		// one-day window from 0 to 86,400,000 arrives as exactly those two numbers.
		params.put("_startTime", startTime);
		params.put("_endTime", endTime);
		getResult(URLs.CALENDAR_LIST, params, handler);
	}

	/**
	 * 一段时间内有日程的日期
	 */
	public static void getCalendarEventDateList(int catalog, long startTime, long endTime, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		// Same window keys as the event list but with no paging keys, since only the dates that
		// have events are asked for.
		params.put("_startTime", startTime);
		params.put("_endTime", endTime);
		getResult(URLs.CALENDAR_DATE_LIST, params, handler);
	}
}
