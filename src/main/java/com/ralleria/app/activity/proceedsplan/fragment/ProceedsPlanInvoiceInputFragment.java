/*
 * Loads one proceeds plan for a contract, shows most of its fields read-only, and lets the user
 * enter the receipt details before saving. initData asks ProceedsPlanApi for the plan detail
 * through mHandler. fillUI copies the loaded entity into the views and takes contractId from it.
 * getValue validates the inputs in a fixed order and builds entityTemp from the entered values
 * plus values carried over from entity. Only the real-date view and the save button react to taps,
 * and the save button calls the inherited saveData.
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
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ProceedsPlanInvoiceInputFragment extends BaseProceedsPlanInputFragment {

	protected static final String TAG = "ProceedsPlanInvoiceInputFragment";
	private static final String FORM_SCREEN = "proceedsplan_invoice_input_screen";
	/**
	 * Prefix handed to the base class through getCacheKeyPrefix.
	 */
	private static final String NEWS_CACHE_KEY = "proceedsplan_";

	private ReadView mRdvProceedsPlanClient;
	private ReadView mRdvProceedsPlanContract;
	private ReadView mRdvProceedsPlanBalanceMoney;
	private ReadView mRdvProceedsPlanPlanState;
	private InputView mInvProceedsPlanName;
	private ReadView mRdvProceedsPlanPreDate;
	private ReadView mRdvProceedsPlanPreMoney;
	private InputView mInvProceedsPlanRemark;
	private ReadView mRdvProceedsPlanInvoiceDate;
	private ReadView mRdvProceedsPlanInvoiceMoney;
	/**
	 * Shown as a ReadView, but it is clickable and opens a date picker, so it is the one date the
	 * user sets here.
	 */
	private ReadView mRdvProceedsPlanRealDate;
	private InputView mInvProceedsPlanRealMoney;
	private InputView mInvProceedsPlanRealCost;
	
	private Button mBtnSave;

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_proceedsplan_invoice_input;
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mRdvProceedsPlanClient=(ReadView)view.findViewById(R.id.input_proceedsplan_client);
		mRdvProceedsPlanContract=(ReadView)view.findViewById(R.id.input_proceedsplan_contract);
		mRdvProceedsPlanBalanceMoney=(ReadView)view.findViewById(R.id.input_proceedsplan_balancemoney);
		mRdvProceedsPlanPlanState=(ReadView)view.findViewById(R.id.input_proceedsplan_planstatet);
		mInvProceedsPlanName=(InputView)view.findViewById(R.id.input_proceedsplan_name);
		mRdvProceedsPlanPreDate=(ReadView)view.findViewById(R.id.input_proceedsplan_predate);
		mRdvProceedsPlanPreMoney=(ReadView)view.findViewById(R.id.input_proceedsplan_premoney);
		mInvProceedsPlanRemark=(InputView)view.findViewById(R.id.input_proceedsplan_remark);
		mRdvProceedsPlanInvoiceDate=(ReadView)view.findViewById(R.id.input_proceedsplan_invoicedate);
		mRdvProceedsPlanInvoiceMoney=(ReadView)view.findViewById(R.id.input_proceedsplan_invoicemoney);
		mRdvProceedsPlanRealDate=(ReadView)view.findViewById(R.id.input_proceedsplan_realdate);
		mInvProceedsPlanRealMoney=(InputView)view.findViewById(R.id.input_proceedsplan_realmoney);
		mInvProceedsPlanRealCost=(InputView)view.findViewById(R.id.input_proceedsplan_realcost);
		mBtnSave=(Button)view.findViewById(R.id.btn_save);
		
		// The other ReadViews get no listener and stay display-only.
		mRdvProceedsPlanRealDate.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		
		// 0: insert, 1: update
		if (operateType == 0) {
			mRdvProceedsPlanBalanceMoney.setVisibility(View.VISIBLE);
		} else if (operateType == 1) {
			mRdvProceedsPlanBalanceMoney.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initData() {
		// With an empty contractId no detail request is sent from here.
		if (StringUtils.isNotEmpty(contractId)) {
			ProceedsPlanApi.initProceedsPlanDetail(contractId, mHandler);	
		}
	}
	
	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}
	
	@Override
	protected void fillUI() {

		// contractId is replaced by the loaded entity's value, which is what getValue checks first
		// and copies into entityTemp.
		contractId=entity.getContractId();
		mRdvProceedsPlanClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName())?entity.getClientName():"");
		mRdvProceedsPlanContract.setTextValue(StringUtils.isNotEmpty(entity.getContractName())?entity.getContractName():"");
		// The format groups thousands and rounds to whole units, so 12345.6 shows as "￥12,346" in
		// a locale that groups with commas.
		mRdvProceedsPlanBalanceMoney.setTextValue(String.format("￥%,.0f", entity.getBalanceMoney()));
		mRdvProceedsPlanPlanState.setTextValue(entity.getFormState()!=null?entity.getFormStateName():"");
		mInvProceedsPlanName.setTextValue(StringUtils.isNotEmpty(entity.getName())?entity.getName():"");
		mRdvProceedsPlanPreDate.setTextValue(StringUtils.isNotEmpty(entity.getPreDate())?entity.getPreDate():"");
		mRdvProceedsPlanPreMoney.setTextValue(String.format("￥%,.0f", entity.getPreMoney()));
		mInvProceedsPlanRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark())?entity.getRemark():"");
		mRdvProceedsPlanInvoiceDate.setTextValue(StringUtils.isNotEmpty(entity.getInvoiceDate())?entity.getInvoiceDate():"");
		mRdvProceedsPlanInvoiceMoney.setTextValue(String.format("￥%,.0f", entity.getInvoiceMoney()));
		mRdvProceedsPlanRealDate.setTextValue(StringUtils.isNotEmpty(entity.getRealDate())?entity.getRealDate():"");
		// A real money or real cost of zero or less shows as an empty field, so the user types a
		// fresh amount instead of editing a zero.
		mInvProceedsPlanRealMoney.setTextValue(entity.getRealMoney()>0?String.valueOf(entity.getRealMoney()):"");
		mInvProceedsPlanRealCost.setTextValue(entity.getRealCost()>0?String.valueOf(entity.getRealCost()):"");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			saveData();
			break;
		case R.id.input_proceedsplan_realdate:
			// The picker gets the view's inner text view, which is the same text getValue later
			// reads as the real date.
			v.requestFocus();
			ReadView targetView=(ReadView)v;
			UIHelper.showDatePickDialog(this.getActivity(),targetView.getmTvText(),30,0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected boolean getValue() {
		// The checks run in order and stop at the first failure, which shows one toast and returns
		// false. Most failures also move focus to the offending field, but the real-date checks do
		// not.
		if (StringUtils.isEmpty(contractId)) {
			AppContext.showToastShort("\u5408\u540c\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a\uff01");
			mRdvProceedsPlanClient.getmTvText().requestFocus();
			return false;
		}
		else {
			String strName=mInvProceedsPlanName.getmEtTextText();
			if (StringUtils.isEmpty(strName)) {
				AppContext.showToastShort("\u5c65\u7ea6\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
				mInvProceedsPlanName.getmEtText().requestFocus();
				return false;
			}
			else {
				String strRealDate=mRdvProceedsPlanRealDate.getmTvTextText();
				if (StringUtils.isEmpty(strRealDate)) {
					AppContext.showToastShort("\u6536\u6b3e\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a\uff01");
					return false;
				}
				else {
					// The picked text is parsed with the yyyy-MM-dd pattern before it is compared
					// with the current time.
					Date realDate=DateUtil.stringToDate(strRealDate, "yyyy-MM-dd");
					if(DateUtil.TimeDiff(new Date(),realDate)<0){
						AppContext.showToastShort("\u6536\u6b3e\u65f6\u95f4\u4e0d\u80fd\u8d85\u8fc7\u5f53\u5929\uff01");
						return false;
					}
					else {
						String strRealMoney=mInvProceedsPlanRealMoney.getmEtTextText();
						if (StringUtils.isEmpty(strRealMoney)) {
							AppContext.showToastShort("\u6536\u6b3e\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a\uff01");
							mInvProceedsPlanRealMoney.getmEtText().requestFocus();
							return false;
						}
						else {
							// Text that converts to 0, including through the 0D default, is then
							// rejected by the "greater than zero" branch.
							double realMoney=StringUtils.toDouble(strRealMoney, 0D);
							if (realMoney<=0) {
								AppContext.showToastShort("\u6536\u6b3e\u91d1\u989d\u5e94\u5927\u4e8e\u96f6\uff01");
								mInvProceedsPlanRealMoney.getmEtText().requestFocus();
								return false;
							}
							else if (realMoney>entity.getPreMoney()) {
								AppContext.showToastShort("\u6536\u6b3e\u91d1\u989d\u4e0d\u80fd\u5927\u4e8e\u9884\u8ba1\u91d1\u989d\uff0c\u8bf7\u53d6\u6d88\u5f00\u7968\u540e\u4fee\u6539\u9884\u8ba1\u91d1\u989d\uff01");
								mInvProceedsPlanRealMoney.getmEtText().requestFocus();
								return false;
							}
							else {
								// A new object is built instead of changing entity. The pre and
								// invoice values are copied unchanged because this screen cannot
								// edit them.
								entityTemp=new ProceedsPlan();
								entityTemp.setContractId(contractId);
								entityTemp.setName(strName);
								entityTemp.setPreDate(entity.getPreDate());
								entityTemp.setPreMoney(entity.getPreMoney());
								// Remark and real cost are set only when their fields are
								// non-empty, otherwise they keep the new object's defaults.
								if (StringUtils.isNotEmpty(mInvProceedsPlanRemark.getmEtTextText())) {
									entityTemp.setRemark(mInvProceedsPlanRemark.getmEtTextText());	
								}
								entityTemp.setInvoiceDate(entity.getInvoiceDate());
								entityTemp.setInvoiceMoney(entity.getInvoiceMoney());
								entityTemp.setRealDate(strRealDate);
								entityTemp.setRealMoney(realMoney);
								if (StringUtils.isNotEmpty(mInvProceedsPlanRealCost.getmEtTextText())) {
									entityTemp.setRealCost(StringUtils.toDouble(mInvProceedsPlanRealCost.getmEtTextText(), 0D));	
								}
								entityTemp.setTimestamp(timestamp);
								
								// Only an update carries keyId as the id. An insert leaves the id
								// unset.
								switch (operateType) {
								case 0:
									break;
								case 1:
									entityTemp.setId(keyId);
									break;
								default:
									break;
								}
								return true;
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start and resume calls here pair with the end and pause calls in onPause under
		// the same screen name.
		MobclickAgent.onPageStart(FORM_SCREEN);
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN);
		MobclickAgent.onPause(getActivity());
	}
	
}
