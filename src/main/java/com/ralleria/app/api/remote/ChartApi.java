/*
 * Requests chart data through BaseApi.getResult, one method per chart. Monthly charts take a year,
 * and all but the evaluation chart take a keyId and a sales area id. Results reach only the
 * handler passed in.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ChartApi extends BaseApi {

	/**
	 * 客户自评分数
	 * @param res
	 */
	public static void getChartEvaluateResult(AsyncHttpResponseHandler res) {
		// No parameters are set, so the request carries only the username and digest that BaseApi
		// appends.
		RequestParams params = new RequestParams();
		String url = "chart!getEvaluateResult.action";
		getResult(url, params, res);
	}

	/**
	 * 获取每月客户参与数
	 * @param year
	 * @param keyId
	 * @param salesAreaId
	 * @param res
	 */
	public static void getChartClientMonthNew(int year, String keyId, int salesAreaId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("keyId", keyId);
		// The sales area id goes under the parameter name catalog, not salesAreaId, and every
		// other chart method here uses the same mapping.
		params.put("catalog", salesAreaId);
		String url = "chart!getClientNewChart.action";
		getResult(url, params, res);
	}

	/**
	 * 获取每月洽谈参与数
	 * @param year
	 * @param keyId
	 * @param salesAreaId
	 * @param res
	 */
	public static void getChartNegotiationMonthNew(int year, String keyId, int salesAreaId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("keyId", keyId);
		params.put("catalog", salesAreaId);
		// The negotiation and contract count charts send the same parameters as the client chart
		// and differ only in the action path.
		String url = "chart!getNegotiationNewCountChart.action";
		getResult(url, params, res);
	}

	/**
	 * 获取每月协议参与数
	 * @param year
	 * @param keyId
	 * @param salesAreaId
	 * @param res
	 */
	public static void getChartContractMonthNew(int year, String keyId, int salesAreaId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("keyId", keyId);
		params.put("catalog", salesAreaId);
		String url = "chart!getContractNewCountChart.action";
		getResult(url, params, res);
	}

	/**
	 * 获取每月签约量，签约额
	 * @param year
	 * @param keyId
	 * @param salesAreaId
	 * @param res
	 */
	public static void getChartContractMonthNewValue(int year, String keyId, int salesAreaId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("keyId", keyId);
		params.put("catalog", salesAreaId);
		// The value chart and the count chart above call different actions: getContractNewChart
		// versus getContractNewCountChart.
		String url = "chart!getContractNewChart.action";
		getResult(url, params, res);
	}

	/**
	 * 获取每月收益量，收益额
	 * @param year
	 * @param keyId
	 * @param salesAreaId
	 * @param res
	 */
	public static void getChartContractMonthIncomeValue(int year, String keyId, int salesAreaId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("keyId", keyId);
		params.put("catalog", salesAreaId);
		// Calls the proceeds plan money chart action with the same year, keyId and catalog
		// parameters as the other monthly charts.
		String url = "chart!getProceedsPlanMoneyChart.action";
		getResult(url, params, res);
	}

	/**
	 * 获取业务阶段
	 * @param keyId
	 * @param salesAreaId
	 * @param res
	 */
	public static void getChartBusinessStepValue(String keyId, int salesAreaId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// The step and possibility charts take no year, only keyId and the area id under catalog.
		params.put("keyId", keyId);
		params.put("catalog", salesAreaId);
		String url = "chart!getBusinessStepChart.action";
		getResult(url, params, res);
	}

	/**
	 * 获取业务可能性
	 * @param keyId
	 * @param salesAreaId
	 * @param res
	 */
	public static void getChartBusinessPossibilityValue(String keyId, int salesAreaId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		params.put("catalog", salesAreaId);
		// Differs from the step chart only in the action path.
		String url = "chart!getBusinessPossibilityChart.action";
		getResult(url, params, res);
	}
}
