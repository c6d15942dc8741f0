/*
 * Shared base for proceeds plan input screens. It reads a contract id from the arguments, loads
 * plan data through ProceedsPlanApi into the inherited handler, and on save hides the keyboard,
 * checks connectivity and runs the subclass's getValue before asking for confirmation. Confirming
 * calls submit, which sends entityTemp (filled by getValue) to create the plan. The inner handler
 * then reports the result and, for operateType 0 or 1, broadcasts the change and closes the
 * activity.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ProceedsPlanApi;
import com.ralleria.app.model.entity.ProceedsPlan;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;

public abstract class BaseProceedsPlanInputFragment extends BaseInputFragment<ProceedsPlan>{

	public static final String BUNDLE_KEY_DISPLAY_CONTRACTID = "BUNDLE_KEY_DISPLAY_CONTRACTID";

	protected String contractId;

	/**
	 * Chooses which confirmation message saveData shows. It is false by default, so a subclass
	 * must set it to get the add-money wording.
	 */
	protected boolean isAddMoney = false;

	@Override
	protected void initCustomArguments(Bundle bundle) {
		super.initCustomArguments(bundle);

		contractId = bundle.getString(BUNDLE_KEY_DISPLAY_CONTRACTID);
	}

	@Override
	protected void initData() {
		if (StringUtils.isNotEmpty(contractId)) {
			ProceedsPlanApi.initProceedsPlanDetail(contractId, mHandler);
		}
	}

	@Override
	protected void sendRequestData() {
		ProceedsPlanApi.getProceedsPlanDetail(keyId, mHandler);
	}

	@Override
	protected ProceedsPlan parseData(String rp) throws Exception {
		ProceedsPlan entity = ProceedsPlan.parse(rp);
		return entity;
	}

	@Override
	protected void saveData() {

		// The keyboard is hidden before any early return, so it also closes when the network check
		// or validation stops the save.
		TDevice.hideSoftKeyboard(getActivity().getCurrentFocus());

		if (!TDevice.hasInternet()) {
			AppContext.showToastShort(R.string.tip_no_internet);
			return;
		}

		if (!getValue()) {
			return;
		}

		if (isAddMoney) {
			UIHelper.showSureDialog(getActivity(), R.string.notice,
					R.string.message_form_proceedsplan_add, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submit();
						}
					});
		} else {

			UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submit();
						}
					});
		}

	}

	@Override
	protected void submit() {
		showWaitDialog();
		ProceedsPlanApi.createProceedsPlan(entityTemp, new PublicProceedsPlanResponseHandler(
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
				// Only operateType 0 and 1 broadcast and close the activity; any other value
				// leaves the screen open after the success toast.
				switch (operateType) {
					case 0:
						// For operateType 0, the value in the result's error message field is what
						// gets broadcast and passed to showProceedsPlanDetail as the plan to open.
						// The second broadcast carries contractId to the contract form.
						UIHelper.sendBroadFormChanged(getActivity(),
								"com.ralleria.app.PROCEEDSPLAN",
								7,
								1,
								res.getErrorMessage());
						/**通知合同详情相收款计划信息改变*/
						UIHelper.sendBroadFormChanged(getActivity(),
								"com.ralleria.app.FORM_CONTRACT",
								6,
								2,
								contractId);
						ProceedsPlanPath.showProceedsPlanDetail(getActivity(),
								res.getErrorMessage(), true, null);
						getActivity().finish();
						break;
					case 1:
						UIHelper.sendBroadFormChanged(getActivity(),
								"com.ralleria.app.PROCEEDSPLAN",
								7,
								2,
								entity.getId());
						UIHelper.sendBroadFormChanged(getActivity(),
								"com.ralleria.app.FORM_CONTRACT",
								6,
								2,
								contractId);
						getActivity().finish();
						break;
				}
			} else {
				// Status 100 marks a rejection reported in the response body, which makes
				// onFailure show the server's message instead of the generic failure text.
				onFailure(100, res.getErrorMessage(), args);
			}

		}

		@Override
		public void onFailure(int statusCode, String errorMessage, Object[] args) {
			hideWaitDialog();
			AppContext.showToastShort(statusCode == 100 ? errorMessage : getString(R.string.proceedsplan_publish_fail));
		}

	}
}
