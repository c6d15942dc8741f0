/*
 * Fetches one year's monthly new deal values and their targets, and draws them as two bar series
 * over twelve month labels, with yearly totals in the header texts. sendRequestData sends the
 * request with the base class's year, keyId and catalog fields and hands it mHandler.
 * executeOnLoadDataSuccess stores the list in the shared entity field before calling fillUI, which
 * reads that field, so the assignment must come first.
 */
package com.ralleria.app.activity.chart.fragment;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.ralleria.app.AppContext;
import com.ralleria.app.api.remote.ChartApi;
import com.ralleria.app.model.entity.ChartResult;
import com.ralleria.app.model.entity.list.ChartResultList;
import com.ralleria.app.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContractMonthNewValueChartFragment extends BaseChartFragment {

	/**
	 * Twelve x-axis labels. A bar's x index from 0 to 11 picks its label here.
	 */
	protected String[] mMonths = new String[] { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月","12月"}; 	

	/** 缓存键前缀 */
	private static final String NEWS_CACHE_KEY = "contract_month_new_value_";

	/*********************************************************** Overrides Methods ***********************************************************/

	/**
	 * 初始化UI组件
	 */
	@Override
	protected void initViews(View contentView) {
		super.initViews(contentView);
	}

	@Override
	protected String getCacheKey() {
		// Appending the login uid keeps each signed-in user's cached chart apart.
		return NEWS_CACHE_KEY + AppContext.instance().getLoginUid();
	}

	@Override
	protected void sendRequestData() {
		super.sendRequestData();
		
		ChartApi.getChartContractMonthNewValue(year, keyId, catalog, mHandler);
	}

	@Override
	public void executeOnLoadDataSuccess(ChartResultList entity) {
		super.executeOnLoadDataSuccess(entity);

		this.entity = entity;
		
		fillUI();
	}
	
	private void fillUI(){
		// Both totals are summed over every returned row, so a null or empty list leaves them at 0
		// and the header shows "0".
		double _totalValue = 0.0;
		double _totalTarget = 0.0;
		
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < mMonths.length; i++) {
			// The array holds exactly 12 labels, so i % 12 equals i and each label is added once,
			// in order.
			xVals.add(mMonths[i % 12]);
		}

		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
		
		List<ChartResult> results = entity.getList();
		if(results != null && results.size() > 0){
			for (ChartResult result : results) {
				_totalValue += result.getValue();
				_totalTarget += result.getTarget();
				// Date.getMonth() is zero-based, so a row named for March gets x index 2 and is
				// drawn under the label 3月.
				Date month = DateUtil.stringToDate(result.getName(), "yyyy-MM");
				yVals.add(new BarEntry((float)result.getValue(), month.getMonth()));
				yVals2.add(new BarEntry((float)result.getTarget(), month.getMonth()));
			}
		}

		BarDataSet set1 = new BarDataSet(yVals, "新增成交额");
		set1.setBarSpacePercent(20f);
		set1.setColor(Color.rgb(34, 119, 187));
		// Color int 0 is fully transparent, so no shadow is drawn behind the bars.
		set1.setBarShadowColor(0);
		
		BarDataSet set2 = new BarDataSet(yVals2, "目标成交额");
		set2.setBarSpacePercent(20f);
		set2.setColor(Color.rgb(80, 180, 50));
		set2.setBarShadowColor(0);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);

		BarData data = new BarData(xVals, dataSets);
		// The library's LargeValueFormatter shortens the labels drawn on bars with large values.
		data.setValueFormatter(new LargeValueFormatter());
		mBarChart.setData(data);

		Legend l = mBarChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setYOffset(0f);
		l.setYEntrySpace(0f);
		l.setTextSize(10f);
		
		// Redraw with the new data, then the bars grow upward over 3000 ms.
		mBarChart.invalidate();
		mBarChart.animateY(3000);
		
		mTvCalendarArrowTitle.setText(year + "年度");
		// "%,.0f" groups thousands and drops the decimals, e.g. 1234567.8 prints as 1,234,568.
		mTvCalendarArrowTarget.setText("目标：" + String.format("%,.0f", _totalTarget));
		mTvCalendarArrowValue.setText("合计：" + String.format("%,.0f", _totalValue));
	}
	
	@Override
	protected boolean shouldRegisterDetailChangedReceiver() {
		return false;
	}
}
