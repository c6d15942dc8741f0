/*
 * Collects the settings for a batch of proceeds-plan instalments on one contract and sends them to
 * the server in a single request. initViews binds the read-only contract fields, the four numeric
 * inputs and the save button. initData asks ProceedsPlanApi for the contract detail through the
 * inherited mHandler, and fillUI shows that detail from the inherited entity. getValue checks the
 * form and stores the values in fields that submit then sends, so submit relies on a prior
 * successful getValue. The response handler reports the outcome and, on success, opens the plan
 * list and closes the activity.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ProceedsPlanApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class ProceedsPlanMutilInputFragment extends BaseProceedsPlanInputFragment {
	protected static final String TAG = ProceedsPlanMutilInputFragment.class
			.getSimpleName();

	/**
	 * 表单参数
	 */
	private String startMonth;
	/**
	 * Collection period parsed from its input; getValue rejects anything below 1.
	 */
	private int perMonth;
	/**
	 * Number of instalments to create; getValue rejects anything below 1.
	 */
	private int totalCount;
	/**
	 * Day of the month each instalment falls on, limited by getValue to 1 through 31.
	 */
	private int perDay;
	/**
	 * Amount per instalment; zero is accepted and only negative values are rejected.
	 */
	private double perMoney;
	/**
	 * 表单控件
	 */
	private ReadView mRdvProceedsPlanClient;
	private ReadView mRdvProceedsPlanContract;
	private ReadView mRdvProceedsPlanBalanceMoney;
	private ReadView mRdvProceedsPlanStartMonth;
	private InputView mInvProceedsPlanPerMonth;
	private InputView mInvProceedsPlanTotalCount;
	private InputView mInvProceedsPlanPerDay;
	private InputView mInvProceedsPlanPerMoney;
	private Button mBtnSave;

	/**
	 * Cache key prefix returned by getCacheKeyPrefix; the single-plan input fragment uses the same
	 * string.
	 */
	private static final String NEWS_CACHE_KEY = "proceedsplan_";
	// 第一屏显示时统计
	private static final String FORM_SCREEN = "proceedsplan_input_mutil_screen";

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_proceedsplan_mutil_input;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		
		mRdvProceedsPlanClient = (ReadView) view
				.findViewById(R.id.input_proceedsplan_client);
		mRdvProceedsPlanContract = (ReadView) view
				.findViewById(R.id.input_proceedsplan_contract);
		mRdvProceedsPlanBalanceMoney = (ReadView) view
				.findViewById(R.id.input_proceedsplan_balancemoney);
		mRdvProceedsPlanStartMonth = (ReadView) view
				.findViewById(R.id.input_proceedsplan_startmonth);
		mInvProceedsPlanPerMonth = (InputView) view
				.findViewById(R.id.input_proceedsplan_permonth);
		mInvProceedsPlanTotalCount = (InputView) view
				.findViewById(R.id.input_proceedsplan_totalcount);
		mInvProceedsPlanPerDay = (InputView) view
				.findViewById(R.id.input_proceedsplan_perday);
		mInvProceedsPlanPerMoney = (InputView) view
				.findViewById(R.id.input_proceedsplan_permoney);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);
		
		// Only the start month and the save button get click handling, because the start month is
		// set through a picker rather than typed.
		mRdvProceedsPlanStartMonth.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// No detail request is made without a contract id, and getValue then refuses to save.
		if (StringUtils.isNotEmpty(contractId))
			ProceedsPlanApi.initProceedsPlanDetail(contractId, mHandler);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void fillUI() {
		// Takes the contract id from the loaded entity, so the id sent by submit matches the
		// loaded detail.
		contractId = entity.getContractId();

		mRdvProceedsPlanClient
				.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity
						.getClientName() : "");
		mRdvProceedsPlanContract
				.setTextValue(StringUtils.isNotEmpty(entity.getContractName()) ? entity
						.getContractName() : "");
		// Formats the balance with grouping and no decimals, so 12345.6 is shown as "￥12,346".
		mRdvProceedsPlanBalanceMoney.setTextValue(String.format("￥%,.0f",
				entity.getBalanceMoney()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			saveData();
			break;
		case R.id.input_proceedsplan_startmonth:
			v.requestFocus();
			ReadView targetView = (ReadView) v;
			// The picker writes its result into the ReadView's text view, which getValue later
			// reads as startMonth.
			UIHelper.showMonthPickDialog(getActivity(),
					targetView.getmTvText(), 120, 30);
			break;
		}
	}

	protected boolean getValue() {
		if (StringUtils.isEmpty(contractId)) {
			AppContext.showToastShort("合同信息不能为空！");
			mRdvProceedsPlanClient.getmTvText().requestFocus();
			return false;
		}
		
		// Read from the read view the month picker fills; there is no editable field to focus, so
		// the empty case only shows a toast.
		startMonth = mRdvProceedsPlanStartMonth.getmTvTextText();
		if (StringUtils.isEmpty(startMonth)) {
			AppContext.showToastShort("开始时间不能为空！");
			return false;
		}
		// Appends "-01", so a month picked as year-month is sent as the first day of that month.
		startMonth += "-01";

		String strPerMonth = mInvProceedsPlanPerMonth.getmEtTextText();
		if (StringUtils.isEmpty(strPerMonth)) {
			AppContext.showToastShort("收款周期不能为空！");
			mInvProceedsPlanPerMonth.getmEtText().requestFocus();
			return false;
		}
		// toInt is given 0 as its fallback, and the check below rejects anything under 1, so a
		// zero result cannot get through.
		perMonth = StringUtils.toInt(strPerMonth, 0);
		if (perMonth < 1) {
			AppContext.showToastShort("收款周期不能小于1！");
			mInvProceedsPlanPerMonth.getmEtText().requestFocus();
			return false;
		}

		String strTotalCount = mInvProceedsPlanTotalCount.getmEtTextText();
		if (StringUtils.isEmpty(strTotalCount)) {
			AppContext.showToastShort("收款期数不能为空！");
			mInvProceedsPlanTotalCount.getmEtText().requestFocus();
			return false;
		}
		totalCount = StringUtils.toInt(strTotalCount, 0);
		if (totalCount < 1) {
			AppContext.showToastShort("收款期数不能小于1！");
			mInvProceedsPlanTotalCount.getmEtText().requestFocus();
			return false;
		}

		String strPerDay = mInvProceedsPlanPerDay.getmEtTextText();
		if (StringUtils.isEmpty(strPerDay)) {
			AppContext.showToastShort("每期收款日不能为空！");
			mInvProceedsPlanPerDay.getmEtText().requestFocus();
			return false;
		}
		perDay = StringUtils.toInt(strPerDay, 0);
		// A day outside 1 to 31 is rejected here; a day that a given month lacks is not checked.
		if (perDay < 1 || perDay > 31) {
			AppContext.showToastShort("请填写正确的收款日！");
			mInvProceedsPlanPerDay.getmEtText().requestFocus();
			return false;
		}

		String strPerMoney = mInvProceedsPlanPerMoney.getmEtTextText();
		if (StringUtils.isEmpty(strPerMoney)) {
			AppContext.showToastShort("每期收款金额不能为空！");
			mInvProceedsPlanPerMoney.getmEtText().requestFocus();
			return false;
		}
		perMoney = StringUtils.toDouble(strPerMoney, 0);
		if (perMoney < 0) {
			AppContext.showToastShort("每期收款金额不能小于0！");
			mInvProceedsPlanPerMoney.getmEtText().requestFocus();
			return false;
		}

		// Flags a batch whose total exceeds the contract balance; for example, 4 instalments of
		// 500 make 2000, which is above a balance of 1800, so isAddMoney becomes true.
		isAddMoney = perMoney * totalCount > entity.getBalanceMoney();

		return true;
	}

	protected void submit() {
		showWaitDialog();
		// Every argument besides the handler comes from the fields getValue filled, and the
		// handler is bound to the main looper so its callbacks can touch the UI.
		ProceedsPlanApi.createMutilProceedsPlan(contractId, startMonth,
				perMonth, totalCount, perDay, perMoney,
				new PublicProceedsPlanResponseHandler(getActivity()
						.getMainLooper()));
	}

	/**
	 * Closes the wait dialog on every outcome, then either finishes the save or shows an error
	 * toast.
	 */
	class PublicProceedsPlanResponseHandler extends OperationResponseHandler {
		public PublicProceedsPlanResponseHandler(Looper looper,
				Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int code, String str, Object[] args)
				throws Exception {
			hideWaitDialog();

			Result res = Result.parse(str);
			// A reply that parses but is not OK is passed on as a failure with code 100, carrying
			// the server's message.
			if (res.OK()) {
				// 操作安全返回响应处理
				AppContext.showToastShort(R.string.operation_publish_success);

				// Broadcasts a form-changed notice carrying this contract id before leaving.
				UIHelper.sendBroadFormChanged(getActivity(),
						"com.ralleria.app.FORM_CONTRACT", 6, 2, contractId);

				// 转到收款计划列表
				ProceedsPlanPath.showProceedsPlanList(getActivity(),
						97, 1, contractId, null);
				// Finishes the hosting activity after opening the list, so going back does not
				// return to the submitted form.
				getActivity().finish();
			} else {
				// 操作失败返回响应处理
				onFailure(100, res.getErrorMessage(), args);
			}
		}

		@Override
		public void onFailure(int code, String errorMessage, Object[] args) {
			hideWaitDialog();
			// Code 100 shows the server message from onSuccess; any other code shows the generic
			// publish-failure string.
			AppContext
					.showToastShort(code == 100 ? errorMessage
							: getString(R.string.operation_publish_fail));
		}
	}

	/**
	 * 页面回退事件
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FORM_SCREEN); // 统计页面(仅有Activity的应用中SDK自动调用，不需要单独写)
		MobclickAgent.onResume(getActivity());
	}

	/**
	 * 页面离开事件
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN); // （仅有Activity的应用中SDK自动调用，不需要单独写）保证
												// onPageEnd 在onPause 之前调用,因为 onPause
												// 中会保存信息
		MobclickAgent.onPause(getActivity());
	}
}
