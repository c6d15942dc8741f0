/*
 * Builds parameters for the contact endpoints and hands them, with the caller's handler, to the
 * inherited getResult for reads or postResult for saving. The reads are the list, the detail and
 * an init detail. The list can be scoped by keyId, and initLinkmanDetail sends only a clientId to
 * a separate initDetail endpoint. createLinkman sends only the fields that hold a value. It keeps
 * clientId, keyId and timestamp under bare keys and every contact field under a linkman.-prefixed
 * key. Each call builds its own RequestParams, so calls share no state.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Linkman;
import com.ralleria.app.utils.StringUtils;

public class LinkmanApi extends BaseApi {

    /**
     * 获取联系人列表
     *
     * @param catalog
     * @param pageIndex
     * @param keyId
     * @param property
     * @param keyword
     * @param handler
     */
    public static void getLinkmanList(int catalog, int pageIndex, String keyId, String property, String keyword,
                                      AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", DEF_PAGE_SIZE);
        // keyId is put as given, with no emptiness test, next to the fixed DEF_PAGE_SIZE and the
        // caller's property and keyword.
        params.put("keyId", keyId);
        params.put("pageProperty", property);
        params.put("pageKeyword", keyword);

        String url = "linkman!getList.action";
        getResult(url, params, handler);
    }

    /**
     * 获取联系人详情
     *
     * @param keyId
     * @param handler
     */
    public static void getLinkmanDetail(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "linkman!getDetail.action";
        getResult(url, params, handler);
    }

    /**
     * 获取联系人初始化详情
     *
     * @param clientId
     * @param handler
     */
    public static void initLinkmanDetail(String clientId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The only parameter is clientId, so this init request is scoped by a client id rather
        // than a contact's own keyId.
        params.put("clientId", clientId);

        String url = "linkman!initDetail.action";
        getResult(url, params, handler);
    }

    /**
     * 保存联系人
     *
     * @param linkman
     * @param handler
     */
    public static void createLinkman(Linkman linkman, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // clientId       客户ID
        // linkman.name    姓名
        // linkman.nickName    昵称
        // linkman.duty    职务
        // linkman.tel    电话
        // linkman.mobile    手机
        // linkman.mobile_back    备用手机
        // linkman.email    邮箱
        // linkman.contactWay    联系方式
        // linkman.birthday    生日
        // linkman.ifHasDecision    否具有决定权
        // linkman.preferences    爱好
        // linkman.remark    备注

        if (StringUtils.isNotEmpty(linkman.getClientId())) {
            // clientId goes under a bare key, outside the linkman. prefix, and is left out when
            // empty.
            params.put("clientId", linkman.getClientId());
        }

        if (StringUtils.isNotEmpty(linkman.getName())) {
            params.put("linkman.name", linkman.getName());
        }
        if (StringUtils.isNotEmpty(linkman.getNickName())) {
            params.put("linkman.nickName", linkman.getNickName());
        }
        if (StringUtils.isNotEmpty(linkman.getDuty())) {
            params.put("linkman.duty", linkman.getDuty());
        }
        if (StringUtils.isNotEmpty(linkman.getTel())) {
            params.put("linkman.tel", linkman.getTel());
        }
        if (StringUtils.isNotEmpty(linkman.getMobile())) {
            params.put("linkman.mobile", linkman.getMobile());
        }
        // The key keeps the underscore from getMobile_back, so it goes out as linkman.mobile_back.
        if (StringUtils.isNotEmpty(linkman.getMobile_back())) {
            params.put("linkman.mobile_back", linkman.getMobile_back());
        }
        if (StringUtils.isNotEmpty(linkman.getEmail())) {
            params.put("linkman.email", linkman.getEmail());
        }
        if (StringUtils.isNotEmpty(linkman.getContactWay())) {
            params.put("linkman.contactWay", linkman.getContactWay());
        }
        if (StringUtils.isNotEmpty(linkman.getBirthday())) {
            params.put("linkman.birthday", linkman.getBirthday());
        }
        // ifHasDecision is a string and passes through the same emptiness test. An empty value is
        // left out entirely, not sent as a false flag.
        if (StringUtils.isNotEmpty(linkman.getIfHasDecision())) {
            params.put("linkman.ifHasDecision", linkman.getIfHasDecision());
        }
        if (StringUtils.isNotEmpty(linkman.getPreferences())) {
            params.put("linkman.preferences", linkman.getPreferences());
        }
        if (StringUtils.isNotEmpty(linkman.getRemark())) {
            params.put("linkman.remark", linkman.getRemark());
        }

        // keyId and timestamp are added only when the Linkman already carries them; otherwise the
        // create endpoint receives neither key.
        if (StringUtils.isNotEmpty(linkman.getId())) {
            params.put("keyId", linkman.getId());
        }

        if (StringUtils.isNotEmpty(linkman.getTimestamp())) {
            params.put("timestamp", linkman.getTimestamp());
        }

        String url = "linkman!create.action";
        postResult(url, params, handler);
    }
}
