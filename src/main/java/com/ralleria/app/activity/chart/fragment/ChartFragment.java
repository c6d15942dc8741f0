/*
 * Shows the user's evaluation rank and score for the month, season, half year and year, and also
 * serves as a menu of seven buttons that each open one chart screen. BaseDetailFragment drives
 * loading: sendRequestData asks ChartApi for the result, parseData turns the response text into an
 * EvaluateResult, and fillUI writes it into eight text views. The views must be bound in initViews
 * before fillUI can run. The fragment is itself the click listener for all the buttons, and
 * onClick routes each one to a ChartPath screen.
 */
package com.ralleria.app.activity.chart.fragment;

import android.view.View;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.api.remote.ChartApi;
import com.ralleria.app.model.entity.EvaluateResult;
import com.ralleria.app.path.ChartPath;

/**
 * 考核－[评估得分]
 */
public class ChartFragment extends BaseDetailFragment<EvaluateResult> {
	/**
	 * Only the prefix is supplied here; the chart fragments instead return a full key that ends in
	 * the login uid.
	 */
	private static final String NEWS_CACHE_KEY = "evaluate_";

	/**
	 * Eight labels, a rank and a score for each of the four periods, all bound in initViews.
	 */
	private TextView mTvEvaluate_month_sortNo;
	private TextView mTvEvaluate_month_sumScore;
	private TextView mTvEvaluate_season_sortNo;
	private TextView mTvEvaluate_season_sumScore;
	private TextView mTvEvaluate_halfyear_sortNo;
	private TextView mTvEvaluate_halfyear_sumScore;
	private TextView mTvEvaluate_year_sortNo;
	private TextView mTvEvaluate_year_sumScore;

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_chart;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mTvEvaluate_month_sortNo = (TextView) view.findViewById(R.id.tv_evaluate_month_sortno);
		mTvEvaluate_month_sumScore = (TextView) view.findViewById(R.id.tv_evaluate_month_sumscore);
		mTvEvaluate_season_sortNo = (TextView) view.findViewById(R.id.tv_evaluate_season_sortno);
		mTvEvaluate_season_sumScore = (TextView) view.findViewById(R.id.tv_evaluate_season_sumscore);
		mTvEvaluate_halfyear_sortNo = (TextView) view.findViewById(R.id.tv_evaluate_halfyear_sortno);
		mTvEvaluate_halfyear_sumScore = (TextView) view.findViewById(R.id.tv_evaluate_halfyear_sumscore);
		mTvEvaluate_year_sortNo = (TextView) view.findViewById(R.id.tv_evaluate_year_sortno);
		mTvEvaluate_year_sumScore = (TextView) view.findViewById(R.id.tv_evaluate_year_sumscore);
		// All seven buttons share this fragment as listener, so onClick must have a case for each
		// id.
		view.findViewById(R.id.btn_chart_one).setOnClickListener(this);
		view.findViewById(R.id.btn_chart_two).setOnClickListener(this);
		view.findViewById(R.id.btn_chart_three).setOnClickListener(this);
		view.findViewById(R.id.btn_chart_four).setOnClickListener(this);
		view.findViewById(R.id.btn_chart_five).setOnClickListener(this);
		view.findViewById(R.id.btn_chart_six).setOnClickListener(this);
		view.findViewById(R.id.btn_chart_seven).setOnClickListener(this);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		ChartApi.getChartEvaluateResult(mHandler);
	}

	/**
	 * A parse failure is thrown to the caller instead of returning a partial entity.
	 */
	@Override
	protected EvaluateResult parseData(String str) throws Exception {
		return EvaluateResult.parse(str);
	}

	@Override
	protected void fillUI() {
		// With no entity yet, the labels keep whatever text they had.
		if (entity != null) {
			// A value of zero or below is shown as "暂无" in place of the number, so rank 3 shows
			// "月度排名：3" while rank 0 shows "月度排名：暂无"; every line below follows the same rule.
			mTvEvaluate_month_sortNo.setText("月度排名：" + (entity.getMonth_sortNo() > 0 ? entity.getMonth_sortNo() : "暂无"));
			mTvEvaluate_month_sumScore.setText("得分：" + (entity.getMonth_sumScore() > 0 ? entity.getMonth_sumScore() : "暂无"));

			mTvEvaluate_season_sortNo.setText("季度排名：" + (entity.getSeason_sortNo() > 0 ? entity.getSeason_sortNo() : "暂无"));
			mTvEvaluate_season_sumScore.setText("得分：" + (entity.getSeason_sumScore() > 0 ? entity.getSeason_sumScore() : "暂无"));

			mTvEvaluate_halfyear_sortNo.setText("半年排名：" + (entity.getHalfyear_sortNo() > 0 ? entity.getHalfyear_sortNo() : "暂无"));
			mTvEvaluate_halfyear_sumScore.setText("得分：" + (entity.getHalfyear_sumScore() > 0 ? entity.getHalfyear_sumScore() : "暂无"));

			mTvEvaluate_year_sortNo.setText("年度排名：" + (entity.getYear_sortNo() > 0 ? entity.getYear_sortNo() : "暂无"));
			mTvEvaluate_year_sumScore.setText("得分：" + (entity.getYear_sumScore() > 0 ? entity.getYear_sumScore() : "暂无"));
		}
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to one ChartPath screen and passes the button's location from
		// getViewLocation; an id with no case does nothing.
		switch (v.getId()) {
		case R.id.btn_chart_one:
			ChartPath.showClientMonthNewChart(getActivity(), getViewLocation(v));
			break;
		case R.id.btn_chart_two:
			ChartPath.showNegotiationMonthNewChart(getActivity(), getViewLocation(v));
			break;
		case R.id.btn_chart_three:
			ChartPath.showBusinessStepValueChart(getActivity(), getViewLocation(v));
			break;
		case R.id.btn_chart_four:
			ChartPath.showBusinessPossibleValueChart(getActivity(), getViewLocation(v));
			break;
		case R.id.btn_chart_five:
			ChartPath.showContractMonthNewChart(getActivity(), getViewLocation(v));
			break;
		case R.id.btn_chart_six:
			ChartPath.showContractMonthNewValueChart(getActivity(), getViewLocation(v));
			break;
		case R.id.btn_chart_seven:
			ChartPath.showContractMonthIncomeValueChart(getActivity(), getViewLocation(v));
			break;

		default:
			break;
		}
	}

	/**
	 * Returning false opts this screen out of the base class's detail-changed receiver.
	 */
	@Override
	protected boolean shouldRegisterDetailChangedReceiver() {
		return false;
	}

}
