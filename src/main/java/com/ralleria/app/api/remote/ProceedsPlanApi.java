package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.ProceedsPlan;
import com.ralleria.app.utils.StringUtils;

/**
 * 收款计划接口
 */
public class ProceedsPlanApi extends BaseApi {
	public static final String CANCEL = "cancel";
	public static final String NOINVOICE = "noinvoice";

	/**
	 * 收款计划信息列表
	 * @param catalog 信息类别 <br>
	 * 501-等待我开票的收款计划<br>
	 * 502-我已开票的收款计划<br>
	 * 504-等待我录入实际实款信息<br>
	 * 505-等待下属录入实际实款信息<br>
	 * 506-等待我审批作废的实际收款<br>
	 * 507-等待下属审批作废的实际收款<br>
	 * 508-已审批作废的实际实款信息
	 * @param pageIndex 页码 从0开始
	 * @param keyId 关键字ID 设置后将按关键字自动定位页码
	 * @param property 排序列 <br>无
	 * @param keyword 查询关键字
	 * @param handler 回调响应中有
	 * proceedsPlanList(收款计划信息集合)及PageInfo(页面信息)<br>
	 */
	public static void getProceedsPlanList(int catalog, int pageIndex,
			String keyId, String property, String keyword, 
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", DEF_PAGE_SIZE);
		// Per the javadoc, keyId makes the server move to the page holding that record; it is not
		// a filter.
		params.put("keyId", keyId);
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);
		String url = "proceeds-plan!getList.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 取得收款计划信息详细信息
	 * @param keyId 收款计划信息ID
	 * @param handler 回调响应中有
	 * proceedsPlan(收款计划信息)<br>
	 */
	public static void getProceedsPlanDetail(String keyId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "proceeds-plan!getDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 获取新建收款计划信息初始化
	 * @param contractId 合同ID
	 * @param handler 回调函数中有
	 * contract(合同对象)
	 */
	public static void initProceedsPlanDetail(String contractId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("contractId", contractId);
		
		String url = "proceeds-plan!initDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 新建收款计划信息流程
	 * @param proceedsPlan 收款计划信息对象
	 * @param handler 回调响应
	 */
	public static void createProceedsPlan(ProceedsPlan proceedsPlan,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Empty strings and non-positive amounts are left out of the request instead of being sent
		// as blank or 0.
		if(StringUtils.isNotEmpty(proceedsPlan.getContractId())) 
			params.put("contractId", proceedsPlan.getContractId());
		if(StringUtils.isNotEmpty(proceedsPlan.getName())) 
			params.put("proceedsPlan.name", proceedsPlan.getName());
		if(StringUtils.isNotEmpty(proceedsPlan.getPreDate())) 
			params.put("proceedsPlan.preDate", proceedsPlan.getPreDate());
		// A plan with preMoney 0 sends no preMoney key at all. The same rule holds below for
		// invoiceMoney, realMoney and realCost.
		if(proceedsPlan.getPreMoney() > 0) 
			params.put("proceedsPlan.preMoney", proceedsPlan.getPreMoney());
		if(StringUtils.isNotEmpty(proceedsPlan.getRemark())) 
			params.put("proceedsPlan.remark", proceedsPlan.getRemark());
		if(StringUtils.isNotEmpty(proceedsPlan.getInvoiceDate())) 
			params.put("proceedsPlan.invoiceDate", proceedsPlan.getInvoiceDate());
		if(proceedsPlan.getInvoiceMoney() > 0) 
			params.put("proceedsPlan.invoiceMoney", proceedsPlan.getInvoiceMoney());
		if(StringUtils.isNotEmpty(proceedsPlan.getRealDate())) 
			params.put("proceedsPlan.realDate", proceedsPlan.getRealDate());
		if(proceedsPlan.getRealMoney() > 0) 
			params.put("proceedsPlan.realMoney", proceedsPlan.getRealMoney());
		if(proceedsPlan.getRealCost() > 0) 
			params.put("proceedsPlan.realCost", proceedsPlan.getRealCost());
		// keyId and timestamp travel only when set. This single create action therefore receives
		// plans both with and without an id.
		if(StringUtils.isNotEmpty(proceedsPlan.getId())) 
			params.put("keyId", proceedsPlan.getId());
		if(StringUtils.isNotEmpty(proceedsPlan.getTimestamp())) 
			params.put("timestamp", proceedsPlan.getTimestamp());
		
		String url = "proceeds-plan!create.action";
		postResult(url, params, handler);
	}
	
	/**
	 * 取得开票详细信息
	 * @param keyId 收款计划信息ID
	 * @param handler 回调响应中有
	 * proceedsPlan(收款计划信息)<br>
	 * object{ 
	 * Bank bank(银行对象)<br>
	 * Manager manager(系统用户对象)<br>
	 * }
	 */
	public static void getProceedsPlanInvoiceDetail(String keyId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		String url = "proceeds-plan!getInvoiceDetail.action";
		getResult(url, params, handler);
	}
	
	/**
	 * 合同开票
	 * @param proceedsPlan 收款计划对象包含开票日期和ID
	 * @param handler 回调响应
	 */
	public static void saveProceedsPlanInvoice(ProceedsPlan proceedsPlan,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Only the id and the invoice date are read from the plan. Any other field set on it is
		// not sent by this call.
		if(StringUtils.isNotEmpty(proceedsPlan.getId()))
			params.put("keyId", proceedsPlan.getId());
		if(StringUtils.isNotEmpty(proceedsPlan.getInvoiceDate()))
			params.put("proceedsPlan.invoiceDate", proceedsPlan.getInvoiceDate());
		String url = "proceeds-plan!saveInvoice.action";
		postResult(url, params, handler);
	}
	
	/**
	 * 审批批量申请收款计划/审批作废的实际收款记录 
	 * @param keyId 收款计划ID
	 * @param oper 审批结果（Y-同意 N-不同意）
	 * @param reasonText 原因
	 * @param handler 回调函数有<br>
	 * 成功返回：Result（1）<br>
	 * 失败返回错误信息
	 */
	public static void methodProceedsPlan(String keyId, String oper, String reasonText,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// All three values are put as given, with no emptiness check. Per the javadoc, oper is Y
		// or N, the same form as ReservationApi.methodReservation.
		params.put("keyId", keyId);
		params.put("oper", oper);
		params.put("reasonText", reasonText);
		String url = "proceeds-plan!method.action";
		postResult(url, params, handler);
	}
	
	/**
	 * 批量新增收款计划
	 * @param contractId 合同ID
	 * @param startMonth 开始月份
	 * @param perMonth 月间隔
	 * @param totalCount 数量
	 * @param perDay 打款日
	 * @param perMoney 收款金额 
	 * @param handler 回调响应
	 */
	public static void createMutilProceedsPlan(String contractId, String startMonth,
			int perMonth, int totalCount, int perDay, double perMoney,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Unlike createProceedsPlan, every value here is sent as passed, including 0 counts,
		// intervals, days or amounts. None of them is checked before sending.
		params.put("contractId", contractId);
		params.put("startMonth", startMonth);
		params.put("perMonth", perMonth);
		params.put("totalCount", totalCount);
		params.put("perDay", perDay);
		params.put("perMoney", perMoney);
		String url = "proceeds-plan!createMutil.action";
		postResult(url, params, handler);
	}
}
