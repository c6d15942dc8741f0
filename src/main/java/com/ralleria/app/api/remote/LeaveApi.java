/*
 * Builds parameters for the leave endpoints and hands them, with the caller's handler, to the
 * inherited getResult for list and detail reads or to postResult for saving. Each call builds its
 * own RequestParams, so calls share no state. createLeave sends only the fields that hold a value,
 * and adds keyId and timestamp when the Leave already has them.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Leave;
import com.ralleria.app.utils.StringUtils;

public class LeaveApi extends BaseApi {

    /**
     * 获取请假列表
     *
     * @param catalog
     * @param pageIndex
     * @param property
     * @param keyword
     * @param handler
     */
    public static void getLeaveList(int catalog, int pageIndex, String property, String keyword,
                                    AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        params.put("pageIndex", pageIndex);
        // The page size is always the inherited DEF_PAGE_SIZE. property and keyword are put as
        // given, with no emptiness test.
        params.put("pageSize", DEF_PAGE_SIZE);
        params.put("pageProperty", property);
        params.put("pageKeyword", keyword);

        String url = "leave!getList.action";
        getResult(url, params, handler);
    }

    /**
     * 获取请假详情
     *
     * @param keyId
     * @param handler
     */
    public static void getLeaveDetail(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "leave!getDetail.action";
        getResult(url, params, handler);
    }

    /**
     * 保存请假信息
     *
     * @param leave
     * @param handler
     */
    public static void createLeave(Leave leave, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // categoryId and approverId use bare keys, while content, the start and end times, and
        // dayNum go under leave.-prefixed keys.
        if (StringUtils.isNotEmpty(leave.getCategoryId())) {
            params.put("categoryId", leave.getCategoryId());
        }
        if (StringUtils.isNotEmpty(leave.getContent())) {
            params.put("leave.content", leave.getContent());
        }
        if (StringUtils.isNotEmpty(leave.getStartTime())) {
            params.put("leave.startTime", leave.getStartTime());
        }
        if (StringUtils.isNotEmpty(leave.getEndTime())) {
            params.put("leave.endTime", leave.getEndTime());
        }
        // dayNum is sent only when above zero, so 0 counts as unset. A dayNum of 0 or below puts
        // no leave.dayNum key at all.
        if (leave.getDayNum() > 0) {
            params.put("leave.dayNum", leave.getDayNum());
        }
        if (StringUtils.isNotEmpty(leave.getApproverId())) {
            params.put("approverId", leave.getApproverId());
        }

        // keyId and timestamp are added only when the Leave carries them; without an id, the
        // create endpoint receives neither key.
        if (StringUtils.isNotEmpty(leave.getId())) {
            params.put("keyId", leave.getId());
        }
        if (StringUtils.isNotEmpty(leave.getTimestamp())) {
            params.put("timestamp", leave.getTimestamp());
        }

        String url = "leave!create.action";
        postResult(url, params, handler);
    }
}
