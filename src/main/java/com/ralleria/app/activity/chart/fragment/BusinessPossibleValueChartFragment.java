/*
 * Shows one bar per named result for the scope picked in the base class, without the calendar row
 * and without the broadcast receiver. sendRequestData passes the shared keyId and catalog to the
 * chart API, with the base handler as callback. A successful load, from the network or the cache,
 * stores the result and rebuilds the chart. The cache key adds the login uid to a fixed prefix, so
 * each user has separate cached data.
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
 * 图表
 *
 */
public class BusinessPossibleValueChartFragment extends BaseChartFragment {

    private static final String NEWS_CACHE_KEY = "business_possible_value_";

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The request takes no year, so the year arrows are hidden.
        mVwCalendar.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldRegisterDetailChangedReceiver() {
        return false;
    }

    @Override
    protected String getCacheKey() {
        // For example, uid 42 gives "business_possible_value_42".
        return NEWS_CACHE_KEY + AppContext.instance().getLoginUid();
    }

    @Override
    protected void sendRequestData() {
        super.sendRequestData();
        ChartApi.getChartBusinessPossibilityValue(keyId,catalog, mHandler);
    }

    @Override
    public void executeOnLoadDataSuccess(ChartResultList entity) {
        super.executeOnLoadDataSuccess(entity);
        // fillUI reads the field, so it must be set first.
        this.entity=entity;
        fillUI();
    }

    private void fillUI(){
        // Every result gets an x label, but only positive values get a bar, placed at the result's
        // index. Values 5, 0, 3 give three labels and bars at x 0 and x 2 only, leaving label 1
        // empty.
        ArrayList<String> xVals=new ArrayList<>();
        ArrayList<BarEntry> yVals=new ArrayList<>();
        List<ChartResult> results=entity.getList();
        if(results!=null && results.size()>0){
            for(int i=0;i<results.size();i++){
                ChartResult _result=results.get(i);
                xVals.add(_result.getName());
                if(_result.getValue()>0D){
                    yVals.add(new BarEntry((float)_result.getValue(),i));
                }
            }
        }

        BarDataSet set1=new BarDataSet(yVals,"业务金额");
        set1.setBarSpacePercent(20f);
        set1.setColor(Color.rgb(34, 119, 187));
        set1.setBarShadowColor(Color.TRANSPARENT);

        ArrayList<BarDataSet> dataSets=new ArrayList<>();
        dataSets.add(set1);

        BarData data=new BarData(xVals,dataSets);
        // Bar labels use the library's short large-number format.
        data.setValueFormatter(new LargeValueFormatter());

        mBarChart.setData(data);

        Legend l=mBarChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(10f);

        mBarChart.invalidate();
        // Data changes need invalidate to redraw; the animation grows bars over three seconds.
        mBarChart.animateY(3000);
    }
}
