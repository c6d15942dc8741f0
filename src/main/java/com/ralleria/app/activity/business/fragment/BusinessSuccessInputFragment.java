/*
 * Form fragment for creating or editing a successful business deal, which adds contract details to
 * the business fields bound by the base class. initViews lets the base class bind the shared
 * fields, then binds the contract fields and makes the business step read-only. sendRequestData
 * loads an existing record by keyId through BusinessApi, with results delivered to the inherited
 * mHandler. getValue checks required fields in form order and stops at the first gap. When all
 * checks pass, it assembles a Business in entityTemp from the shared fields, the demand map (as
 * JSON) and the contract fields, then calls isNeedApprove. onResume and onPause report this screen
 * to MobclickAgent as a matched pair.
 */
package com.ralleria.app.activity.business.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.model.entity.Business;
import com.ralleria.app.model.entity.Demand;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务成功新建/编辑Fragment
 */
public class BusinessSuccessInputFragment extends BaseBusinessInputFragment {

	protected static final String TAG = "BusinessSuccessInputFragment";
	
	/**
	 * Prefix handed to the base class through getCacheKeyPrefix for its cache keys.
	 */
	private static final String NEWS_CACHE_KEY = "business_success_";
	/**
	 * Page name sent to MobclickAgent in both onResume and onPause, so page start and end events
	 * pair up under one name.
	 */
	private static final String FORM_SCREEN = "business_input_success_screen";

	// 合同信息
	private InputView mInvContractNo; // 合同编号
	private InputView mInvContractName; // 合同名称
	private ReadView mRdvContractSignDate; // 合同签约时间
	private ReadView mRdvContractStartDate; // 合同开始时间
	private ReadView mRdvContractEndDate; // 合同结束时间
	private InputView mInvContractDeal; // 合同乙方
	private InputView mInvContractClause; // 越权条款
	
	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_business_success_input_2;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// The business step is shown but cannot be edited on this form: its click listener is
		// removed and its background no longer changes on press.
		mRdvBusinessStep.setOnClickListener(null);
		mRdvBusinessStep.setChangeBackgroud(false);
		// 合同信息
		mInvContractNo = (InputView) view.findViewById(R.id.input_business_contract_no);
		mInvContractName = (InputView) view.findViewById(R.id.input_business_contract_name);
		mRdvContractSignDate = (ReadView) view.findViewById(R.id.input_business_contract_signdate);
		mRdvContractStartDate = (ReadView) view.findViewById(R.id.input_business_contract_startdate);
		mRdvContractEndDate = (ReadView) view.findViewById(R.id.input_business_contract_enddate);
		mInvContractDeal = (InputView) view.findViewById(R.id.input_business_contract_deal);
		mInvContractClause = (InputView) view.findViewById(R.id.input_business_contract_clause);
		
		// The three contract date rows send their clicks to this fragment's onClick, which opens a
		// date picker for them.
		mRdvContractSignDate.setOnClickListener(this);
		mRdvContractStartDate.setOnClickListener(this);
		mRdvContractEndDate.setOnClickListener(this);
		
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		BusinessApi.getBusinessSuccessDetail(keyId, mHandler);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own fields first; only the three contract date ids are
		// handled here, and every other id falls through to default.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.input_business_contract_signdate:
		case R.id.input_business_contract_startdate:
		case R.id.input_business_contract_enddate:
			// The picker writes the chosen date into the row's text view, and getValue later
			// parses that text with the yyyy-MM-dd pattern.
			v.requestFocus();
			ReadView targetView = (ReadView) v;
			UIHelper.showDatePickDialog(getActivity(),
					targetView.getmTvText(), 30, 30);
			break;
		default:
			break;
		}

	}

	@Override
	protected void saveData() {
		// The confirmation dialog, and submit after it, run only when getValue returns true.
		if (this.getValue()) {
			UIHelper.showSureDialog(this.getActivity(),
					R.string.notice,
					R.string.message_form_business_success,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submit();
						}
					});
		}
	}

	/**
	 * 获取表单数据;
	 */
	@Override
	protected boolean getValue() {
		// 业务信息
		String strName = this.mInvBusinessName.getmEtTextText();
		// Each failed check shows a toast and returns false at once. The name, step, possibility
		// and contract name fields also take focus, but the date fields do not.
		if (StringUtils.isEmpty(strName)) {
			AppContext.showToastShort("业务名称不能为空！");
			this.mInvBusinessName.getmEtText().requestFocus();
			return false;
		}

		// Step and possibility are DictEntry selections; a missing selection and a selection with
		// an empty id both count as empty.
		businessStep = mRdvBusinessStep.getTextValue() != null ? (DictEntry) mRdvBusinessStep.getTextValue()
				: null;
		String businessStepId = "";
		if (businessStep != null) {
			businessStepId = businessStep.getId();
		}
		if (StringUtils.isEmpty(businessStepId)) {
			AppContext.showToastShort("业务阶段不能为空！");
			this.mRdvBusinessStep.getmTvText().requestFocus();
			return false;
		}
		String possibilityId = "";
		if (mRdvBusinessPossibility.getTextValue() != null) {
			possibilityId = ((DictEntry) mRdvBusinessPossibility.getTextValue())
					.getId();
		}
		if (StringUtils.isEmpty(possibilityId)) {
			AppContext.showToastShort("可能性不能为空！");
			this.mRdvBusinessPossibility.getmTvText().requestFocus();
			return false;
		}

		String strPreDate = mRdvBusinessPreDate.getmTvTextText();
		if (StringUtils.isEmpty(strPreDate)) {
			AppContext.showToastShort("可签时间不能为空！");
			return false;
		}

		// 合同信息

		String strContractName = this.mInvContractName.getmEtTextText();
		if (StringUtils.isEmpty(strContractName)) {
			AppContext.showToastShort("成交名称不能为空！");
			this.mInvContractName.getmEtText().requestFocus();
			return false;
		}

		String strContractSignDate = mRdvContractSignDate.getmTvTextText();
		if (StringUtils.isEmpty(strContractSignDate)) {
			AppContext.showToastShort("签约时间不能为空！");
			return false;
		}
		String strContractStartDate = mRdvContractStartDate.getmTvTextText();
		if (StringUtils.isEmpty(strContractStartDate)) {
			AppContext.showToastShort("开始时间不能为空！");
			return false;
		}
		Date startDate = DateUtil.stringToDate(strContractStartDate,
				"yyyy-MM-dd");
		String strContractEndDate = mRdvContractEndDate.getmTvTextText();
		if (StringUtils.isEmpty(strContractEndDate)) {
			AppContext.showToastShort("结束时间不能为空！");
			return false;
		}
		Date endDate = DateUtil.stringToDate(strContractEndDate, "yyyy-MM-dd");
		// Only a negative difference is rejected, so an end date equal to the start date passes.
		long diffTime = DateUtil.DateDiff(endDate, startDate);
		if (diffTime < 0) {
			AppContext.showToastShort("结束时间不能早于开始时间！");
			return false;
		}
		// A new Business is built on each call. Optional fields are set only when their input is
		// non-empty, so blank inputs leave those properties unset rather than storing empty
		// strings.
		entityTemp = new Business();
		if (StringUtils.isNotEmpty(negotiationId)) {
			entityTemp.setNegotiationId(negotiationId);
		}
		entityTemp.setName(strName);
		entityTemp.setStepId(businessStepId);
		entityTemp.setPossibilityId(possibilityId);
		if (mRdvBusinessSalesArea.getTextValue() != null) {
			entityTemp.setSalesAreaId(((DictEntry) mRdvBusinessSalesArea
					.getTextValue()).getId());
		}
		entityTemp.setPreDate(strPreDate);
		if (StringUtils.isNotEmpty(mInvBusinessMoney.getmEtTextText())) {
			entityTemp.setMoney(StringUtils.toDouble(
					mInvBusinessMoney.getmEtTextText(), 0.0d));
		}
		if (StringUtils.isNotEmpty(mRdvBusinessDeliveryDate.getmTvTextText())) {
			entityTemp.setDeliveryDate(mRdvBusinessDeliveryDate
					.getmTvTextText());
		}
		if (StringUtils.isNotEmpty(mInvBusinessOthers.getmEtTextText())) {
			entityTemp.setOthers(mInvBusinessOthers.getmEtTextText());
		}
		// The selected visit users are stored as one string joined with ';'.
		if (userIds != null && userIds.length > 0) {
			entityTemp.setVisitmanIds(StringUtils.toString(userIds, ";"));
		}
		// Each demand becomes one object in a demandList array, e.g.
		// {"demandList":[{"keyId":"","productId":...,"price":...,"num":...,"requirements":...}]}
		// for a demand without an id. A new demand therefore sends an empty keyId.
		if (demandMap != null) {
			try {
				JSONObject demandListObject = new JSONObject();
				JSONArray demandListArray = new JSONArray();
				for (Demand demand : demandMap.values()) {
					JSONObject object = new JSONObject();
					object.put("keyId", StringUtils.isNotEmpty(demand.getId()) ? demand.getId() : "");
					object.put("productId", demand.getProduct().getId());
					object.put("price", demand.getPrice());
					object.put("num", demand.getNum());
					object.put("requirements", demand.getRequirements());
					demandListArray.put(object);
				}
				demandListObject.put("demandList", demandListArray);
				entityTemp.setDemandListJson(demandListObject.toString());
			} catch (JSONException e) {
				AppContext.showToastShort("产品信息保存失败！");
				e.printStackTrace();
			}
		}
		if (StringUtils.isNotEmpty(mInvContractNo.getmEtTextText())) {
			entityTemp.setContractNo(mInvContractNo.getmEtTextText());
		}
		entityTemp.setContractName(strContractName);
		entityTemp.setContractSignDate(strContractSignDate);
		entityTemp.setContractStartDate(strContractStartDate);
		entityTemp.setContractEndDate(strContractEndDate);
		if (StringUtils.isNotEmpty(mInvContractDeal.getmEtTextText())) {
			entityTemp.setContractDeal(mInvContractDeal.getmEtTextText());
		}
		if (StringUtils.isNotEmpty(mInvContractClause.getmEtTextText())) {
			entityTemp.setContractClause(mInvContractClause.getmEtTextText());
		}
		// The timestamp from the base class is copied unchanged. The id is set only when
		// operateType is 1, so any other type leaves the entity without an id.
		entityTemp.setTimestamp(timestamp);
		switch (operateType) {
		case 1:
			entityTemp.setId(keyId);
			break;
		}
		// Called only after entityTemp is fully built, so it sees the complete entity, contract
		// fields included.
		isNeedApprove();
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports both this form's page view and the activity session resume to MobclickAgent;
		// onPause closes both in the same order.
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
