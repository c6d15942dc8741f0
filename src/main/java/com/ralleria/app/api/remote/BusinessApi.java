/*
 * Wraps the server's business and demand actions as static methods that fill RequestParams and
 * pass them to BaseApi with a relative action path. Lookups go through getResult and the remaining
 * calls through postResult, and both add the user's credentials. None of these methods returns
 * data; results arrive only through the handler passed in.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Business;
import com.ralleria.app.utils.StringUtils;

public class BusinessApi extends BaseApi {
	public static final String GIVEUP = "giveup";
	public static final String FAIL = "fail";

	/**
	 * 获取业务列表
	 * @param catalog
	 * @param pageIndex
	 * @param keyId
	 * @param property : 排序字段
	 * @param keyword
	 * @param res
	 */
	public static void getBusinessList(int catalog, int pageIndex, String keyId, String property, String keyword, AsyncHttpResponseHandler res) {
		// Page size is not a parameter here: it is DEF_PAGE_SIZE, so callers page only by
		// pageIndex. The sort field and keyword are sent as pageProperty and pageKeyword.
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", DEF_PAGE_SIZE);
		params.put("keyId", keyId);
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);

		// The path has no leading slash and no query string, because BaseApi appends "?u=..."
		// directly to it.
		String url = "business!getList.action";
		getResult(url, params, res);
	}

	/**
	 * 获取业务明细
	 * @param keyId
	 * @param res
	 */
	public static void getBusinessDetail(String keyId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		// Detail, table and success detail each take only keyId and differ just in the action they
		// call.
		String url = "business!getDetail.action";
		getResult(url, params, res);
	}

	/**
	 * 获取业务表单数据
	 * @param keyId
	 * @param res
	 */
	public static void getBusinessTable(String keyId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "business!getTable.action";
		getResult(url, params, res);
	}

	/**
	 * 获得初始化的业务信息
	 * @param negotiationId
	 * @param res
	 */
	public static void initBusinessDetail(String negotiationId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("negotiationId", negotiationId);
		String url = "business!initDetail.action";
		getResult(url, params, res);
	}

	/**
	 * 新建或更新业务，只提交非空字段
	 */
	public static void createBusiness(Business business, AsyncHttpResponseHandler res) {
		// Only fields with content are added, so blank fields are left out of the request rather
		// than sent as empty strings. Object fields use the "business." prefix, while ids such as
		// stepId, possibilityId and salesAreaId are sent unprefixed; keep that split when adding
		// fields.
		RequestParams params = new RequestParams();
		if (StringUtils.isNotEmpty(business.getNegotiationId())) {
			params.put("negotiationId", business.getNegotiationId());
		}
		if (StringUtils.isNotEmpty(business.getName())) {
			params.put("business.name", business.getName());
		}
		if (StringUtils.isNotEmpty(business.getStepId())) {
			params.put("stepId", business.getStepId());
		}
		if (StringUtils.isNotEmpty(business.getPossibilityId())) {
			params.put("possibilityId", business.getPossibilityId());
		}
		if (StringUtils.isNotEmpty(business.getSalesAreaId())) {
			params.put("salesAreaId", business.getSalesAreaId());
		}
		if (StringUtils.isNotEmpty(business.getPreDate())) {
			params.put("business.preDate", business.getPreDate());
		}
		// Money is sent only when positive. For example, 0.0 is not sent at all, while 1500.0 goes
		// as business.money.
		if (business.getMoney() > 0) {
			params.put("business.money", business.getMoney());
		}
		if (StringUtils.isNotEmpty(business.getDeliveryDate())) {
			params.put("business.deliveryDate", business.getDeliveryDate());
		}
		if (StringUtils.isNotEmpty(business.getOthers())) {
			params.put("business.others", business.getOthers());
		}
		if (StringUtils.isNotEmpty(business.getVisitmanIds())) {
			params.put("visitmanIds", business.getVisitmanIds());
		}

		if (StringUtils.isNotEmpty(business.getDemandListJson())) {
			params.put("demandListJson", business.getDemandListJson());
		}

		// The approver text is sent only together with an approver id; a text without an id is
		// dropped.
		if (StringUtils.isNotEmpty(business.getApproverId())) {
			params.put("approverId", business.getApproverId());
			if (StringUtils.isNotEmpty(business.getApproverText())) {
				params.put("business.approverText", business.getApproverText());
			}
		}
		if (StringUtils.isNotEmpty(business.getContractNo())) {
			params.put("business.contractNo", business.getContractNo());
		}
		if (StringUtils.isNotEmpty(business.getContractName())) {
			params.put("business.contractName", business.getContractName());
		}
		if (StringUtils.isNotEmpty(business.getContractSignDate())) {
			params.put("business.contractSignDate", business.getContractSignDate());
		}
		if (StringUtils.isNotEmpty(business.getContractStartDate())) {
			params.put("business.contractStartDate", business.getContractStartDate());
		}
		if (StringUtils.isNotEmpty(business.getContractEndDate())) {
			params.put("business.contractEndDate", business.getContractEndDate());
		}
		if (StringUtils.isNotEmpty(business.getContractDeal())) {
			params.put("business.contractDeal", business.getContractDeal());
		}
		if (StringUtils.isNotEmpty(business.getContractClause())) {
			params.put("business.contractClause", business.getContractClause());
		}

		// keyId and timestamp are added only when the business already has them, so a business
		// with no id is posted without either.
		if (StringUtils.isNotEmpty(business.getId())) {
			params.put("keyId", business.getId());
		}
		if (StringUtils.isNotEmpty(business.getTimestamp())) {
			params.put("timestamp", business.getTimestamp());
		}

		String url = "business!create.action";
		postResult(url, params, res);
	}

	/**
	 * 获取业务成交明细
	 * @param keyId
	 * @param res
	 */
	public static void getBusinessSuccessDetail(String keyId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "business!getSuccessDetail.action";
		getResult(url, params, res);
	}

	/**
	 * 检查是否需要审批
	 * @param keyId
	 * @param businessMoney
	 * @param demandListJson
	 * @param res
	 */
	public static void isNeedApprove(String keyId, double businessMoney, String demandListJson, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		// Unlike createBusiness, keyId and demandListJson are put without an emptiness check, and
		// the amount goes as a double.
		params.put("businessMoney", businessMoney);
		params.put("demandListJson", demandListJson);
		String url = "business!ifNeedApprove.action";
		postResult(url, params, res);
	}

	/**
	 * 根据参数不同执行不同的方法
	 * @param keyId
	 * @param oper 方法参数
	 * @param reasonText 原因
	 * @param res
	 */
	public static void methodBusiness(String keyId, String oper, String reasonText, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// None of these three values is checked for emptiness before being put.
		params.put("keyId", keyId);
		params.put("oper", oper);
		params.put("reasonText", reasonText);
		String url = "business!method.action";
		postResult(url, params, res);
	}

	/**
	 * 根据keyId获取DemandDetail
	 * @param keyId
	 * @param res
	 */
	public static void getDemandDetail(String keyId, AsyncHttpResponseHandler res) {
		// Demand actions use a different action prefix from the business ones but go through the
		// same getResult path.
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "demand!getDetail.action";
		getResult(url, params, res);
	}


	/**
	 * 根据productId获取DemandDetail
	 * @param productId
	 * @param res
	 */
	public static void initDemandDetail(String productId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// This looks up by productId, whereas getDemandDetail takes keyId.
		params.put("productId", productId);
		String url = "demand!initDetail.action";
		getResult(url, params, res);
	}


	/**
	 * @param keyId
	 * @param negotiationId
	 * @param res
	 */
	public static void connectNegotiation(String keyId, String negotiationId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		params.put("negotiationId", negotiationId);
		// The business is identified by keyId and the negotiation by negotiationId, both sent in a
		// single post.
		String url = "business!connectNegotiation.action";
		postResult(url, params, res);
	}

	/**
	 * @param businessId
	 * @param stepId
	 * @param res
	 */
	public static void updateBusinessStep(String businessId, String stepId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// The businessId argument is sent under the name keyId, as in updatePossibility.
		params.put("keyId", businessId);
		params.put("stepId", stepId);
		String url = "business!updateBusinessStep.action";
		postResult(url, params, res);
	}

	/**
	 * @param businessId
	 * @param possibilityId
	 * @param res
	 */
	public static void updatePossibility(String businessId, String possibilityId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("keyId", businessId);
		params.put("possibilityId", possibilityId);
		String url = "business!updatePossibility.action";
		postResult(url, params, res);
	}
}
