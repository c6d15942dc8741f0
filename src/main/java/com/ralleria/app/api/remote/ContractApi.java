/*
 * Builds parameters for the contract endpoints and hands them, with the caller's handler, to the
 * inherited getResult or postResult. List, detail and table reads use getResult; create, status
 * operations and payment-state updates use postResult. Each method is static and makes its own
 * RequestParams, so calls share no state. createContract sends only the fields that are set,
 * putting contract fields under contract.-prefixed keys while businessId and proceedsStateId use
 * bare keys.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Contract;
import com.ralleria.app.utils.StringUtils;

public class ContractApi extends BaseApi {
    public final static String DISCONTINUE = "discontinue"; //暂停合同
    public final static String CANCEL = "cancel"; //注销合同

    /**
     * 获取合同列表
     *
     * @param catalog
     * @param pageIndex
     * @param keyId
     * @param property
     * @param keyword
     * @param handler
     */
    public static void getContractList(int catalog, int pageIndex, String keyId, String property, String keyword,
                                       AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // keyId is sent as given, with no emptiness test, next to the fixed DEF_PAGE_SIZE and the
        // caller's property and keyword.
        params.put("catalog", catalog);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", DEF_PAGE_SIZE);
        params.put("keyId", keyId);
        params.put("pageProperty", property);
        params.put("pageKeyword", keyword);

        String url = "contract!getList.action";
        getResult(url, params, handler);
    }

    /**
     * 获取合同详情
     *
     * @param keyId
     * @param handler
     */
    public static void getContractDetail(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "contract!getDetail.action";
        getResult(url, params, handler);
    }

    /**
     * 获取合同列表（名）
     *
     * @param keyId
     * @param handler
     */
    public static void getContractTable(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "contract!getTable.action";
        getResult(url, params, handler);
    }

    /**
     * 保存合同
     *
     * @param contract businessId    业务ID
     *                 proceedsStateId    回款方式
     *                 <p/>
     *                 contract.apino    合同编号
     *                 contract.name    合同名称
     *                 contract.signTime    签订时间
     *                 contract.clause    租期
     *                 contract.startTime    开始时间
     *                 contract.endTime    到期时间
     *                 contract.deal    成交结果
     *                 contract.others    其他
     * @param handler
     */
    public static void createContract(Contract contract, AsyncHttpResponseHandler handler) {
        // Every value here is a string checked with StringUtils.isNotEmpty. Dates such as
        // signTime, startTime and endTime therefore go out in whatever text form the Contract
        // holds; no parsing or formatting happens in this method.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(contract.getBusinessId())) {
            params.put("businessId", contract.getBusinessId());
        }

        if (StringUtils.isNotEmpty(contract.getApino())) {
            params.put("contract.apino", contract.getApino());
        }
        if (StringUtils.isNotEmpty(contract.getName())) {
            params.put("contract.name", contract.getName());
        }
        if (StringUtils.isNotEmpty(contract.getSignTime())) {
            params.put("contract.signTime", contract.getSignTime());
        }
        // proceedsStateId uses a bare key, like businessId, even though it sits among the
        // contract.-prefixed fields.
        if (StringUtils.isNotEmpty(contract.getProceedsStateId())) {
            params.put("proceedsStateId", contract.getProceedsStateId());
        }
        if (StringUtils.isNotEmpty(contract.getClause())) {
            params.put("contract.clause", contract.getClause());
        }
        if (StringUtils.isNotEmpty(contract.getStartTime())) {
            params.put("contract.startTime", contract.getStartTime());
        }
        if (StringUtils.isNotEmpty(contract.getEndTime())) {
            params.put("contract.endTime", contract.getEndTime());
        }
        if (StringUtils.isNotEmpty(contract.getDeal())) {
            params.put("contract.deal", contract.getDeal());
        }
        if (StringUtils.isNotEmpty(contract.getOthers())) {
            params.put("contract.others", contract.getOthers());
        }

        // keyId and timestamp are put only when the Contract already carries them; a contract with
        // no id reaches the create endpoint with neither key.
        if (StringUtils.isNotEmpty(contract.getId())) {
            params.put("keyId", contract.getId());
        }
        if (StringUtils.isNotEmpty(contract.getTimestamp())) {
            params.put("timestamp", contract.getTimestamp());
        }

        String url = "contract!create.action";
        postResult(url, params, handler);
    }

    public static void methodContract(String keyId, String oper, String reasonText, AsyncHttpResponseHandler handler) {
        // oper and reasonText are put unconditionally, so a call with no reason still sends the
        // reasonText key, and oper is forwarded as whatever string the caller passes.
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);
        params.put("oper", oper);
        params.put("reasonText", reasonText);

        String url = "contract!method.action";
        postResult(url, params, handler);
    }

    public static void updateProceedsState(String keyId, String proceedsStateId, AsyncHttpResponseHandler handler) {
        // The request holds only keyId and proceedsStateId and is posted to its own endpoint. This
        // changes the payment state without resending the other contract fields that
        // createContract would put.
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);
        params.put("proceedsStateId", proceedsStateId);

        String url = "contract!updateProceedsState.action";
        postResult(url, params, handler);
    }
}
