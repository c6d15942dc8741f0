/*
 * Shows a searchable, paged list of proceeds plans on top of BaseRecycleViewFragment.
 * sendRequestData fetches each page through ProceedsPlanApi, parseList turns the response into a
 * ProceedsPlanViewList, and ProceedsPlanAdapter displays it. What a tap does depends on
 * operateType: the picker modes open an invoice or receipt-input screen and close the host
 * activity, and mode 1 opens the detail screen. A registered broadcast receiver refreshes the list
 * when a matching proceeds-plan change is announced.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.proceedsplan.adapter.ProceedsPlanAdapter;
import com.ralleria.app.api.remote.ProceedsPlanApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.list.ProceedsPlanViewList;
import com.ralleria.app.model.entity.view.ProceedsPlanView;
import com.ralleria.app.path.ProceedsPlanPath;
import com.umeng.analytics.MobclickAgent;

public class ProceedsPlanListFragment extends
		BaseRecycleViewFragment<ProceedsPlanViewList, ProceedsPlanView> {

	protected static final String TAG = "ProceedsPlanListFragment";
	private static final String FORM_SCREEN = "proceedsPlan_list_screen";
	/**
	 * Cache key prefix returned to the base class.
	 */
	private static final String CACHE_KEY_PREFIX = "proceedsPlan_list_";

	@Override
	protected boolean showSearchBar() {
		return true;
	}
	
	@Override
	protected RecycleBaseAdapter<ProceedsPlanView> getListAdapter() {
		return new ProceedsPlanAdapter(getActivity());
	}
	
	@Override
	protected boolean isNeedListDivider() {
		return true;
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ProceedsPlanViewList parseList(String str) throws Exception {
		return ProceedsPlanViewList.parse(str);
	}

	@Override
	protected void sendRequestData() {
		// The page number and the filters dataType, keyId, property and keyword come from the base
		// class and are passed to the API unchanged.
		ProceedsPlanApi.getProceedsPlanList(dataType,mCurrentPage,keyId,property,keyword,mHandler);
	}
	
	@Override
	public void onItemClick(View view, int position) {
		ProceedsPlanView proceedsPlan=mAdapter.getItem(position);
		// A null item from the adapter makes the tap do nothing.
		if (proceedsPlan!=null) {
			switch (operateType) {
			// pick a planned item to invoice
			case 97:
				if (EnumManage.ProceedsPlanEnum.Plan.equals(proceedsPlan.getFormState())) {
					ProceedsPlanPath.showProceedsPlanInvoice(this.getActivity(), proceedsPlan.getId());
					// The host activity is finished right after the next screen starts, so in this
					// mode the list works as a one-shot picker.
					this.getActivity().finish();
				}
				else {
					// When the state does not match, a toast shows the item's state name through a
					// string resource and the list stays open.
					AppContext.showToast(this.getResources().getString(R.string.operation_fail_formstate,proceedsPlan.getFormStateName()));
				}
				break;
			// pick an invoiced or unfinished item to record the receipt
			case 98:
				if (EnumManage.ProceedsPlanEnum.Invoice.equals(proceedsPlan.getFormState())) {
					ProceedsPlanPath.showProceedsPlanInputInvoice(this.getActivity(), proceedsPlan.getId());
					this.getActivity().finish();
				}
				else if (EnumManage.ProceedsPlanEnum.Unfinished.equals(proceedsPlan.getFormState())) {
					ProceedsPlanPath.showProceedsPlanInputUnfinish(this.getActivity(), proceedsPlan.getId());
					this.getActivity().finish();
				}
				else {
					AppContext.showToast(this.getResources().getString(R.string.operation_fail_formstate,proceedsPlan.getFormStateName()));
				}
				break;
			case 1:
				// The detail screen also receives the tapped view's location from getViewLocation.
				ProceedsPlanPath.showProceedsPlanDetail(this.getActivity(),proceedsPlan.getId(),getViewLocation(view));
				break;
			// Taps do nothing for any other operateType.
			default:
				break;
			}
		}
	}
	
	@Override
	protected boolean shouldRegisterListChangedReceiver() {
		return true;
	}

	@Override
	protected IntentFilter getListChangedIntentFilter() {
		IntentFilter intentFilter=new IntentFilter();
		// This action string must match the one checked in onListChange.
		intentFilter.addAction("com.ralleria.app.PROCEEDSPLAN");
		return intentFilter;
	}
	
	@Override
	protected void onListChange(Context context, Intent taskIntent) {
		if ("com.ralleria.app.PROCEEDSPLAN".equals(taskIntent.getAction())) {
			int msg_what=taskIntent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type=taskIntent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			// Only what 7 with type 1, 2 or 3 triggers a refresh. Missing extras default to 0 and
			// are ignored.
			if (msg_what==7) {
				switch (msg_type) {
				case 1:
				case 2:
				case 3:
					refresh();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the end and pause calls in onPause.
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
