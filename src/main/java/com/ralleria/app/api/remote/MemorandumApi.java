/*
 * Builds parameters for the memo endpoints and hands them, with the caller's handler, to the
 * inherited getResult or postResult. getResult serves the list, detail and init-detail reads, and
 * postResult serves create and the operation call. createMemorandum sends only the fields that are
 * set, except ifPublic, which it always puts. Each call makes its own RequestParams, so calls
 * share no state.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Memorandum;
import com.ralleria.app.utils.StringUtils;

public class MemorandumApi extends BaseApi {

    /**
     * 获取备忘列表
     *
     * @param catalog
     * @param pageIndex
     * @param property  分类ID
     * @param keyword   关键字
     * @param handler
     */
    public static void getMemorandumList(int catalog, int pageIndex, String property, String keyword,
                                         AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        params.put("pageIndex", pageIndex);
        // The page size is always the inherited DEF_PAGE_SIZE. property and keyword are put as
        // given, with no emptiness test.
        params.put("pageSize", DEF_PAGE_SIZE);
        params.put("pageProperty", property);
        params.put("pageKeyword", keyword);

        String url = "memorandum!getList.action";
        getResult(url, params, handler);
    }

    /**
     * 获取备忘详情
     *
     * @param keyId
     * @param handler
     */
    public static void getMemorandumDetail(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "memorandum!getDetail.action";
        getResult(url, params, handler);
    }

    /**
     * 获取备忘初始化详情
     *
     * @param leaveId
     * @param handler
     */
    public static void initMemorandumDetail(String leaveId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The init request is keyed by leaveId, not keyId, and sends nothing else.
        params.put("leaveId", leaveId);

        String url = "memorandum!initDetail.action";
        getResult(url, params, handler);
    }

    /**
     * 保存备忘
     *
     * @param memorandum
     * @param handler
     */
    public static void createMemorandum(Memorandum memorandum, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The memorandum.-prefixed fields are perTime, endTime, content and remark. Each is put
        // only when StringUtils.isNotEmpty accepts it, in whatever text form the entity holds.
        if (StringUtils.isNotEmpty(memorandum.getPerTime())) {
            params.put("memorandum.perTime", memorandum.getPerTime());
        }
        if (StringUtils.isNotEmpty(memorandum.getEndTime())) {
            params.put("memorandum.endTime", memorandum.getEndTime());
        }
        if (StringUtils.isNotEmpty(memorandum.getContent())) {
            params.put("memorandum.content", memorandum.getContent());
        }
        if (StringUtils.isNotEmpty(memorandum.getRemark())) {
            params.put("memorandum.remark", memorandum.getRemark());
        }

        // visitmanIds and noticeTypeName use bare keys and are left out when empty.
        if (StringUtils.isNotEmpty(memorandum.getVisitmanIds())) {
            params.put("visitmanIds", memorandum.getVisitmanIds());
        }
        if (StringUtils.isNotEmpty(memorandum.getNoticeTypeName())) {
            params.put("noticeTypeName", memorandum.getNoticeTypeName());
        }
        // ifPublic has no presence test, so every save carries it, whatever value getIfPublic
        // returns.
        params.put("ifPublic", memorandum.getIfPublic());

        // keyId and timestamp are put only when the Memorandum already has them, so a new memo
        // reaches the create endpoint with neither key.
        if (StringUtils.isNotEmpty(memorandum.getId())) {
            params.put("keyId", memorandum.getId());
        }
        if (StringUtils.isNotEmpty(memorandum.getTimestamp())) {
            params.put("timestamp", memorandum.getTimestamp());
        }

        String url = "memorandum!create.action";
        postResult(url, params, handler);
    }

    public static void methodMemorandum(String keyId, String oper, AsyncHttpResponseHandler handler) {
        // Only keyId and oper are sent; unlike the comment and contract method calls, no
        // reasonText is put.
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);
        params.put("oper", oper);

        String url = "memorandum!method.action";
        postResult(url, params, handler);
    }
}
