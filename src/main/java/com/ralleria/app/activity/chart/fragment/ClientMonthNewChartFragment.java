/*
 * Draws a year's bar chart of new clients per month and shows the summed value and target under
 * the calendar title. sendRequestData asks ChartApi for the year, keyId and catalog held by the
 * base fragment, and the reply reaches executeOnLoadDataSuccess, which stores it and calls fillUI.
 * fillUI always lays out twelve month labels and places each result at the slot of the month
 * parsed from its name, so missing months stay empty.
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

/**
 * 客户（月度新增客户数量）
 */
public class ClientMonthNewChartFragment extends BaseChartFragment {
	private static final String NEWS_CACHE_KEY = "client_month_new_";
	/**
	 * Index 0 is January, which lines up with the zero-based month from Date.getMonth used as the
	 * bar's x index.
	 */
	protected String[] mMonths = { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// The target label is hidden, although fillUI still writes the target total into it.
		mTvCalendarArrowTarget.setVisibility(View.GONE);
	}

	@Override
	protected String getCacheKey() {
		return NEWS_CACHE_KEY + AppContext.instance().getLoginUid();
	}

	@Override
	protected void sendRequestData() {
		super.sendRequestData();
		ChartApi.getChartClientMonthNew(year, keyId, catalog, mHandler);
	}

	@Override
	public void executeOnLoadDataSuccess(ChartResultList entity) {
		super.executeOnLoadDataSuccess(entity);
		this.entity = entity;
		fillUI();
	}

	private void fillUI() {
		double _totalValue = 0;
		double _totalTarget = 0;

		ArrayList<String> xVals = new ArrayList<String>();

		// The array has exactly twelve entries, so i % 12 equals i and the labels come out January
		// to December.
		for (int i = 0; i < mMonths.length; i++) {
			xVals.add(mMonths[i % 12]);
		}

		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		List<ChartResult> results = entity.getList();
		if (results != null && results.size() > 0) {
			for (ChartResult result : results) {
				// Totals include every result, even the ones with zero or negative value that get
				// no bar.
				_totalValue += result.getValue();
				_totalTarget += result.getTarget();
				// The name is read as year-month; a name whose month part is 03 gives getMonth()
				// 2, so its bar sits under "3月".
				Date month = DateUtil.stringToDate(result.getName(), "yyyy-MM");
				// The int cast drops any fraction before the value becomes the bar height, so 4.9
				// is drawn as 4.
				if (result.getValue() > 0) 
					yVals.add(new BarEntry((int) result.getValue(), month.getMonth()));
			}
		}

		BarDataSet set1 = new BarDataSet(yVals, "新增客户数");
		set1.setBarSpacePercent(20.0f);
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
		mBarChart.animateY(3000);

		mTvCalendarArrowTitle.setText(year + "年度");
		// "%,.0f" rounds to whole numbers with grouping, so 12345.6 shows as "12,346".
		mTvCalendarArrowTarget.setText("目标：" + String.format("%,.0f", _totalTarget));
		mTvCalendarArrowValue.setText("合计：" + String.format("%,.0f", _totalValue));
	}

	@Override
	protected boolean shouldRegisterDetailChangedReceiver() {
		return false;
	}

}
