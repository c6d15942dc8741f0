/*
 * Shows one proceeds plan read-only and lets the user enter only its invoice date. With a contract
 * id in the arguments it asks ProceedsPlanApi for initial detail, and sendRequestData fetches the
 * invoice detail by keyId. Parsed ProceedsPlan results reach fillUI, which also replaces
 * contractId with the plan's own. Tapping the date field opens a picker, and the save button goes
 * through the inherited saveData, getValue and submit, which posts entityTemp to the invoice save
 * call. The inner handler reports the outcome, broadcasts the change and closes the activity,
 * while onResume and onPause pair the Umeng page tracking calls.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ProceedsPlanApi;
import com.ralleria.app.model.entity.ProceedsPlan;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class ProceedsPlanInvoiceFragment extends BaseInputFragment<ProceedsPlan> {

	protected static final String TAG = "ProceedsPlanInvoiceFragment";

	private final static String NEWS_CACHE_KEY = "proceedsplan_";

	public static final String BUNDLE_KEY_DISPLAY_CONTRACTID = "BUNDLE_KEY_DISPLAY_CONTRACTID";

	/**
	 * Page name given to Umeng in onResume and onPause; both must use the same string so that page
	 * start and page end are matched.
	 */
	private static final String FORM_SCREEN = "proceedsplan_invoice_screen";

	private ReadView mRdvProceedsPlanClient;
	private ReadView mRdvProceedsPlanContract;
	private ReadView mRdvProceedsPlanBalanceMoney;
	private ReadView mRdvProceedsPlanPlanState;
	private ReadView mRdvProceedsPlanName;
	private ReadView mRdvProceedsPlanPreDate;
	private ReadView mRdvProceedsPlanPreMoney;
	private ReadView mRdvProceedsPlanRemark;
	private ReadView mRdvProceedsPlanInvoiceDate;
	private ReadView mRdvProceedsPlanInvoiceMoney;

	private Button mBtnSave;

	private String contractId;

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_proceedsplan_invoice;
	}

	@Override
	protected void initCustomArguments(Bundle bundle) {
		super.initCustomArguments(bundle);

		contractId = bundle.getString(BUNDLE_KEY_DISPLAY_CONTRACTID);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		mRdvProceedsPlanClient = (ReadView) view.findViewById(R.id.input_proceedsplan_client);
		mRdvProceedsPlanContract = (ReadView) view.findViewById(R.id.input_proceedsplan_contract);
		mRdvProceedsPlanBalanceMoney = (ReadView) view.findViewById(R.id.input_proceedsplan_balancemoney);
		mRdvProceedsPlanPlanState = (ReadView) view.findViewById(R.id.input_proceedsplan_planstatet);
		mRdvProceedsPlanName = (ReadView) view.findViewById(R.id.input_proceedsplan_name);
		mRdvProceedsPlanPreDate = (ReadView) view.findViewById(R.id.input_proceedsplan_predate);
		mRdvProceedsPlanPreMoney = (ReadView) view.findViewById(R.id.input_proceedsplan_premoney);
		mRdvProceedsPlanRemark = (ReadView) view.findViewById(R.id.input_proceedsplan_remark);
		mRdvProceedsPlanInvoiceDate = (ReadView) view.findViewById(R.id.input_proceedsplan_invoicedate);
		mRdvProceedsPlanInvoiceMoney = (ReadView) view.findViewById(R.id.input_proceedsplan_invoicemoney);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);

		mRdvProceedsPlanInvoiceDate.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

		// The balance amount row is shown for operateType 0 and hidden for 1; any other value
		// keeps the layout's own visibility.
		if(operateType == 0) {
			mRdvProceedsPlanBalanceMoney.setVisibility(View.VISIBLE);
		}else if(operateType == 1) {
			mRdvProceedsPlanBalanceMoney.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initData() {
		if (StringUtils.isNotEmpty(contractId)) {
			ProceedsPlanApi.initProceedsPlanDetail(contractId, mHandler);
		}
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		ProceedsPlanApi.getProceedsPlanInvoiceDetail(keyId, mHandler);
	}

	@Override
	protected ProceedsPlan parseData(String rp) throws Exception {
		ProceedsPlan entity = ProceedsPlan.parse(rp);
		return entity;
	}

	/**
	 * Text fields fall back to an empty string when blank, and the state row only shows its name
	 * when getFormState is non-null. Money uses "￥%,.0f", which means no decimals, rounded, with
	 * the default locale's grouping, so 1234567.5 shows as ￥1,234,568 in an English locale.
	 */
	@Override
	protected void fillUI() {

		// Takes the contract id from the loaded plan, so it replaces any id passed in the
		// arguments.
		contractId = entity.getContractId();
		//客户名称
		mRdvProceedsPlanClient.setTextValue(
				StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
		//合同名称
		mRdvProceedsPlanContract.setTextValue(
				StringUtils.isNotEmpty(entity.getContractName()) ? entity.getContractName() : "");
		//明细合同额
		mRdvProceedsPlanBalanceMoney.setTextValue(String.format("￥%,.0f", entity.getBalanceMoney()));
		//收款计划状态
		mRdvProceedsPlanPlanState.setTextValue(
				entity.getFormState() != null ? entity.getFormStateName() : "");
		//明细名称
		mRdvProceedsPlanName.setTextValue(
				StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
		//明细应收款时间
		mRdvProceedsPlanPreDate.setTextValue(
				StringUtils.isNotEmpty(entity.getPreDate()) ? entity.getPreDate() : "");
		//明细合同额
		mRdvProceedsPlanPreMoney.setTextValue(String.format("￥%,.0f", entity.getPreMoney()));
		//说明
		mRdvProceedsPlanRemark.setTextValue(
				StringUtils.isNotEmpty(entity.getRemark()) ? entity.getRemark() : "");
		//开票时间
		mRdvProceedsPlanInvoiceDate.setTextValue(
				StringUtils.isNotEmpty(entity.getInvoiceDate()) ? entity.getInvoiceDate() : "");
		//开票金额
		mRdvProceedsPlanInvoiceMoney.setTextValue(String.format("￥%,.0f", entity.getInvoiceMoney()));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The picker writes into the ReadView's inner text view, which getValue later reads
			// back as the invoice date.
			case R.id.input_proceedsplan_invoicedate:
				v.requestFocus();
				ReadView readView = (ReadView) v;
				UIHelper.showDatePickDialog(getActivity(), readView.getmTvText(), 30, 30);
				break;
			case R.id.btn_save:
				saveData();
				break;
		}
	}

	/**
	 * Only the invoice date is validated. On success, entityTemp is rebuilt from scratch with just
	 * that date and keyId as its id, so no other field of the loaded plan is sent.
	 */
	@Override
	protected boolean getValue() {

		boolean isValid = true;

		String strInvoiceDate = mRdvProceedsPlanInvoiceDate.getmTvTextText();

		if (StringUtils.isEmpty(strInvoiceDate)) {
			AppContext.showToastShort("开票时间不能为空！");
			isValid = false;
		} else {

			entityTemp = new ProceedsPlan();

			entityTemp.setInvoiceDate(strInvoiceDate);

			//keyId
			entityTemp.setId(keyId);
		}

		return isValid;
	}

	@Override
	protected void submit() {
		showWaitDialog();
		// entityTemp must already be set by getValue; it is both the request body and the
		// handler's args.
		ProceedsPlanApi.saveProceedsPlanInvoice(entityTemp, new PublicProceedsPlanResponseHandler(
				getActivity().getMainLooper(), entityTemp));
	}


	class PublicProceedsPlanResponseHandler extends OperationResponseHandler {

		public PublicProceedsPlanResponseHandler(Looper looper, Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int statusCode, String rawData, Object[] args) throws Exception {
			hideWaitDialog();
			com.ralleria.app.model.Result res = com.ralleria.app.model.Result.parse(rawData);
			if (res.OK()) {
				AppContext.showToastShort(R.string.proceedsplan_publish_success);
				// Only operateType 0 and 1 broadcast and close; other values leave the screen open
				// after the success toast.
				switch (operateType) {
					case 0:
						// For a new entry, the result's error message field is broadcast and
						// passed to showProceedsPlanDetail as the plan to open. Unlike the base
						// proceeds plan form, no contract broadcast is sent here.
						UIHelper.sendBroadFormChanged(getActivity(),
								"com.ralleria.app.PROCEEDSPLAN",
								7,
								1,
								res.getErrorMessage());
						ProceedsPlanPath.showProceedsPlanDetail(getActivity(),
								res.getErrorMessage(), null);
						getActivity().finish();
						break;
					case 1:

						// For an edit, the broadcast carries the loaded entity's id rather than
						// anything from the response.
						UIHelper.sendBroadFormChanged(getActivity(),
								"com.ralleria.app.PROCEEDSPLAN",
								7,
								2,
								entity.getId());

						getActivity().finish();
						break;
				}
			} else {
				// Status 100 flags a rejection in the response body, so onFailure shows the server
				// message; other statuses show the generic failure text.
				onFailure(100, res.getErrorMessage(), args);
			}

		}

		@Override
		public void onFailure(int statusCode, String errorMessage, Object[] args) {
			hideWaitDialog();
			AppContext.showToastShort(statusCode == 100 ? errorMessage : getString(R.string.proceedsplan_publish_fail));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and session resume are recorded together, and onPause ends both, so the two
		// methods must stay paired.
		MobclickAgent.onPageStart(FORM_SCREEN); // 统计页面
		//for umeng
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN);
		//for umeng
		MobclickAgent.onPause(getActivity());
	}

}
