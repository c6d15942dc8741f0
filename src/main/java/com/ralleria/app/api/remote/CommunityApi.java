/*
 * Wraps the community endpoints. List and detail requests go through the inherited getResult, and
 * saving goes through postResult, each with the caller's handler. createCommunity sends the
 * subject and visitmanIds only when set, and adds keyId and timestamp only when the Community
 * already has them, so one method serves both new and existing records.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Community;
import com.ralleria.app.utils.StringUtils;

public class CommunityApi extends BaseApi {

    /**
     * 获取列表
     *
     * @param catalog
     * @param pageIndex
     * @param property  分类ID
     * @param keyword   关键字
     * @param handler
     */
    public static void getCommunityList(int catalog, int pageIndex, String property, String keyword,
                                        AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        params.put("pageIndex", pageIndex);
        // The page size is always the inherited DEF_PAGE_SIZE. property and keyword are sent as
        // given, with no emptiness test.
        params.put("pageSize", DEF_PAGE_SIZE);
        params.put("pageProperty", property);
        params.put("pageKeyword", keyword);

        String url = "community!getList.action";
        getResult(url, params, handler);
    }

    /**
     * 获取详情
     *
     * @param keyId
     * @param handler
     */
    public static void getCommunityDetail(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "community!getDetail.action";
        getResult(url, params, handler);
    }

    /**
     * 保存
     *
     * @param community
     * @param handler
     */
    public static void createCommunity(Community community, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(community.getSubject())) {
            params.put("community.subject", community.getSubject());
        }
        // visitmanIds uses a bare key rather than a community.-prefixed one and is passed as the
        // single string the entity holds.
        if (StringUtils.isNotEmpty(community.getVisitmanIds())) {
            params.put("visitmanIds", community.getVisitmanIds());
        }

        // keyId and timestamp are added only when present, so a Community without an id reaches
        // the create endpoint with neither key.
        if (StringUtils.isNotEmpty(community.getId())) {
            params.put("keyId", community.getId());
        }
        if (StringUtils.isNotEmpty(community.getTimestamp())) {
            params.put("timestamp", community.getTimestamp());
        }

        String url = "community!create.action";
        postResult(url, params, handler);
    }
}
