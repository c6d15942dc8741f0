/*
 * Add or edit form for a single proceeds plan of a contract, with operateType choosing the mode:
 * adding shows the contract balance, editing hides it and changes the over-balance check. initData
 * loads the contract detail through ProceedsPlanApi into the inherited mHandler, and fillUI copies
 * the inherited entity into the fields. getValue validates the input, sets isAddMoney and builds a
 * new ProceedsPlan in entityTemp. The expected date comes from a date picker, and analytics page
 * timing runs from onResume to onPause.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.ProceedsPlanApi;
import com.ralleria.app.model.entity.ProceedsPlan;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class ProceedsPlanPlanInputFragment extends BaseProceedsPlanInputFragment {
	protected static final String TAG = ProceedsPlanPlanInputFragment.class.getSimpleName();
	/**
	 * 表单控件
	 */
	private ReadView mRdvProceedsPlanClient;
	private ReadView mRdvProceedsPlanContract;
	private ReadView mRdvProceedsPlanBalanceMoney;
	private ReadView mRdvProceedsPlanPlanState;
	private InputView mInvProceedsPlanName;
	private ReadView mRdvProceedsPlanPreDate;
	private InputView mInvProceedsPlanPreMoney;
	private InputView mInvProceedsPlanRemark;
	private Button mBtnSave;

	private static final String NEWS_CACHE_KEY = "proceedsplan_";
	// 第一屏显示时统计
	private static final String FORM_SCREEN = "proceedsplan_plan_input_screen";

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_proceedsplan_plan_input;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		
		mRdvProceedsPlanClient = (ReadView) view.findViewById(R.id.input_proceedsplan_client);
		mRdvProceedsPlanContract = (ReadView) view.findViewById(R.id.input_proceedsplan_contract);
		mRdvProceedsPlanBalanceMoney = (ReadView) view.findViewById(R.id.input_proceedsplan_balancemoney);
		mRdvProceedsPlanPlanState = (ReadView) view.findViewById(R.id.input_proceedsplan_planstatet);
		mInvProceedsPlanName = (InputView) view.findViewById(R.id.input_proceedsplan_name);
		mRdvProceedsPlanPreDate = (ReadView) view.findViewById(R.id.input_proceedsplan_predate);
		mInvProceedsPlanPreMoney = (InputView) view.findViewById(R.id.input_proceedsplan_premoney);
		mInvProceedsPlanRemark = (InputView) view.findViewById(R.id.input_proceedsplan_remark);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);
		
		// Only the date field and the save button get click handling; the other read views are
		// display-only.
		mRdvProceedsPlanPreDate.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		
		// Any operateType other than 0 or 1 leaves the balance row as the layout defines it.
		if (operateType == 0) {//新增
			mRdvProceedsPlanBalanceMoney.setVisibility(View.VISIBLE);
		} else if (operateType == 1) {//编辑
			mRdvProceedsPlanBalanceMoney.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		if (StringUtils.isNotEmpty(contractId))
			ProceedsPlanApi.initProceedsPlanDetail(contractId, mHandler);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void fillUI() {
		contractId = entity.getContractId();
		
		mRdvProceedsPlanClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
		mRdvProceedsPlanContract.setTextValue(StringUtils.isNotEmpty(entity.getContractName()) ? entity.getContractName() : "");
		mRdvProceedsPlanBalanceMoney.setTextValue(String.format("￥%,.0f", entity.getBalanceMoney()));
		// The state name is shown only when the form state is present; otherwise the row is left
		// empty.
		mRdvProceedsPlanPlanState.setTextValue(entity.getFormState() != null ? entity.getFormStateName() : "");
		mInvProceedsPlanName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
		mRdvProceedsPlanPreDate.setTextValue(StringUtils.isNotEmpty(entity.getPreDate()) ? entity.getPreDate() : "");
		// A stored amount of 0 or less is shown as empty, so the user has to enter one before
		// getValue will accept the form.
		mInvProceedsPlanPreMoney.setTextValue(entity.getPreMoney() > 0 ? String.valueOf(entity.getPreMoney()) : "");
		mInvProceedsPlanRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark()) ? entity.getRemark() : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				saveData();
				break;
			case R.id.input_proceedsplan_predate:
				v.requestFocus();
				ReadView targetView = (ReadView) v;
				// The picker writes the chosen date into the ReadView's text view, which getValue
				// reads back.
				UIHelper.showDatePickDialog(getActivity(), targetView.getmTvText(), 30, 30);
				break;
		}
	}

	protected boolean getValue() {
		if (StringUtils.isEmpty(contractId)) {
			AppContext.showToastShort("合同信息不能为空！");
			mRdvProceedsPlanClient.getmTvText().requestFocus();
			return false;
		}
		
		String strName = mInvProceedsPlanName.getmEtTextText();
		if (StringUtils.isEmpty(strName)) {
			AppContext.showToastShort("履约名称不能为空！");
			mInvProceedsPlanName.getmEtText().requestFocus();
			return false;
		}
		
		// Taken from the picker-filled read view, so on empty there is nothing to focus and only a
		// toast is shown.
		String strPreDate = mRdvProceedsPlanPreDate.getmTvTextText();
		if (StringUtils.isEmpty(strPreDate)) {
			AppContext.showToastShort("预计收款时间不能为空！");
			return false;
		}
		
		String strPreMoney = mInvProceedsPlanPreMoney.getmEtTextText();
		if (StringUtils.isEmpty(strPreMoney)) {
			AppContext.showToastShort("预计收款金额不能为空！");
			mInvProceedsPlanPreMoney.getmEtText().requestFocus();
			return false;
		}
		double perMoney = StringUtils.toDouble(strPreMoney, 0);
		switch (operateType) {
			case 0:	//新增
				// When adding, the amount is compared with the remaining balance alone: 1200
				// against a balance of 1000 sets isAddMoney.
				isAddMoney = perMoney > entity.getBalanceMoney();
				break;
			case 1:	//编辑
				// When editing, the plan's current amount is added back first: with a balance of
				// 1000 and a current amount of 300, a new value of 1200 is below 1300, so
				// isAddMoney stays false.
				isAddMoney = perMoney > (entity.getBalanceMoney() + entity.getPreMoney());
				break;
		}
		
		// Builds a fresh object from the form instead of changing entity, so the loaded detail
		// stays as it was.
		entityTemp = new ProceedsPlan();
		entityTemp.setContractId(contractId);
		entityTemp.setName(strName);
		entityTemp.setPreDate(strPreDate);
		entityTemp.setPreMoney(perMoney);
		// The remark is set only when something was typed; otherwise the new object keeps its
		// default.
		if (StringUtils.isNotEmpty(mInvProceedsPlanRemark.getmEtTextText()))
			entityTemp.setRemark(mInvProceedsPlanRemark.getmEtTextText());
		// Carries the timestamp into the object built from the form.
		entityTemp.setTimestamp(timestamp);
		switch (operateType) {
			case 1:
				// Only edit mode copies keyId onto the object; in add mode its id is left unset.
				entityTemp.setId(keyId);
				break;
		}
		
		return true;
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
