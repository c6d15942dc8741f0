/*
 * Draws a bar chart of business amounts per progress stage for the current keyId and catalog,
 * using the request handler, cached entity and chart view that the base chart fragment holds.
 * sendRequestData asks ChartApi for the stage data, the reply arrives in executeOnLoadDataSuccess,
 * and that method stores it and rebuilds the chart in fillUI. Unlike the monthly charts, no year
 * is sent, so the calendar strip is hidden.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 商机进展阶段统计
 */
public class BusinessStepValueChartFragment extends BaseChartFragment {
	/**
	 * Only a prefix; getCacheKey appends the login uid so each user gets a separate cache entry.
	 */
	private static final String NEWS_CACHE_KEY = "business_step_value_";

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// The stage request takes no year, so there is no period for the calendar strip to show.
		mVwCalendar.setVisibility(View.GONE);
	}

	@Override
	protected String getCacheKey() {
		return NEWS_CACHE_KEY + AppContext.instance().getLoginUid();
	}

	@Override
	protected void sendRequestData() {
		super.sendRequestData();
		ChartApi.getChartBusinessStepValue(keyId, catalog, mHandler);
	}

	@Override
	public void executeOnLoadDataSuccess(ChartResultList entity) {
		super.executeOnLoadDataSuccess(entity);
		// The field must be set before fillUI, which reads entity rather than the argument.
		this.entity = entity;
		fillUI();
	}

	private void fillUI() {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		List<ChartResult> results = entity.getList();
		if (results != null && results.size() > 0) {

			// Every stage name becomes an x label, but a bar is added only for a positive value,
			// and index i keeps each bar under its own label: values 5, 0, 3 give bars at slots 0
			// and 2 and an empty slot 1.
			for (int i = 0; i < results.size(); i++) {
				ChartResult _result = results.get(i);
				xVals.add(_result.getName());
				if (_result.getValue() > 0) {
					yVals.add(new BarEntry((float) (_result.getValue()), i));
				}
			}
		}

		BarDataSet set1 = new BarDataSet(yVals, "业务金额");
		set1.setBarSpacePercent(20.0f);
		set1.setColor(Color.rgb(34, 119, 187));
		set1.setBarShadowColor(0);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		// Bars are matched to labels by the x index stored in each BarEntry, not by their order in
		// yVals.
		BarData data = new BarData(xVals, dataSets);
		data.setValueFormatter(new LargeValueFormatter());

		mBarChart.setData(data);
		Legend l = mBarChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setYOffset(0f);
		l.setYEntrySpace(0f);
		l.setTextSize(10f);

		mBarChart.invalidate();
		// invalidate redraws with the new data, then the bars grow upward over 3000 ms.
		mBarChart.animateY(3000);
	}

	@Override
	protected boolean shouldRegisterDetailChangedReceiver() {
		return false;
	}

}
