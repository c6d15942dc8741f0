/*
 * Fetches one year's monthly negotiation counts and draws them as a single bar series over twelve
 * month labels, with the yearly sum in the header. sendRequestData sends the request with the base
 * class's year, keyId and catalog fields and hands it mHandler. executeOnLoadDataSuccess stores
 * the list in the shared entity field before fillUI reads it. initViews hides the target text, so
 * only the title and the total are shown.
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

public class NegotiationMonthNewChartFragment extends BaseChartFragment {

	protected String[] mMonths = new String[] { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月","12月"}; 	

	/** 缓存键前缀 */
	private static final String NEWS_CACHE_KEY = "negotiation_month_new_";

	/*********************************************************** Overrides Methods ***********************************************************/

	/**
	 * 初始化UI组件
	 */
	@Override
	protected void initViews(View contentView) {
		super.initViews(contentView);

		// fillUI still writes a target total into this view, but it stays hidden.
		mTvCalendarArrowTarget.setVisibility(View.GONE);
	}

	@Override
	protected String getCacheKey() {
		// Appending the login uid keeps each signed-in user's cached chart apart.
		return NEWS_CACHE_KEY + AppContext.instance().getLoginUid();
	}

	@Override
	protected void sendRequestData() {
		super.sendRequestData();
		
		ChartApi.getChartNegotiationMonthNew(year, keyId, catalog, mHandler);
	}

	@Override
	public void executeOnLoadDataSuccess(ChartResultList entity) {
		super.executeOnLoadDataSuccess(entity);

		this.entity = entity;
		
		fillUI();
	}
	
	private void fillUI(){
		double _totalValue = 0.0;
		double _totalTarget = 0.0;
		
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < mMonths.length; i++) {
			// The array holds exactly 12 labels, so i % 12 equals i and each label is added once,
			// in order.
			xVals.add(mMonths[i % 12]);
		}

		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		
		List<ChartResult> results = entity.getList();
		if(results != null && results.size() > 0){
			// The totals take in every row, including those with no bar below.
			for (ChartResult result : results) {
				_totalValue += result.getValue();
				_totalTarget += result.getTarget();
				// Date.getMonth() is zero-based, so a row named for March lands at x index 2 under
				// the label 3月.
				Date month = DateUtil.stringToDate(result.getName(), "yyyy-MM");
				// Months with a value of zero or less get no bar. The (int) cast truncates the bar
				// height, so 3.7 is drawn as 3, while the total keeps 3.7.
				if(result.getValue() > 0)
					yVals.add(new BarEntry((int)result.getValue(), month.getMonth()));
			}
		}

		BarDataSet set1 = new BarDataSet(yVals, "发生洽谈数");
		set1.setBarSpacePercent(20f);
		set1.setColor(Color.rgb(34, 119, 187));
		set1.setBarShadowColor(0);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		data.setValueFormatter(new LargeValueFormatter());
		mBarChart.setData(data);

		Legend l = mBarChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setYOffset(0f);
		l.setYEntrySpace(0f);
		l.setTextSize(10f);
		
		mBarChart.invalidate();
		// Redraw with the new data, then the bars grow upward over 3000 ms.
		mBarChart.animateY(3000);
		
		mTvCalendarArrowTitle.setText(year + "年度");
		mTvCalendarArrowTarget.setText("目标：" + String.format("%,.0f", _totalTarget));
		// "%,.0f" groups thousands and drops the decimals, e.g. 1234.6 prints as 1,235.
		mTvCalendarArrowValue.setText("合计：" + String.format("%,.0f", _totalValue));
	}
	
	@Override
	protected boolean shouldRegisterDetailChangedReceiver() {
		return false;
	}
}
