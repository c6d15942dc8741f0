/*
 * Runs a two-step form for joining a company by its code. The check button validates a
 * 12-character code and sends it to the server. A successful reply stores the server's company
 * code and shows the company name. The submit button requires that the checked code still equals
 * the current input and that a remark is filled in. It then asks for confirmation and sends both
 * codes with the remark. Success finishes the hosting activity. Both requests show a wait dialog
 * that each handler hides. Analytics page tracking starts in onResume and ends in onPause.
 */
package com.ralleria.app.activity.user.framgment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.result.CompanyNoCheckResult;
import com.ralleria.app.model.entity.result.ResponseCompanyNoCheckResult;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class UserAccountInFragment extends BaseFragment {
	private static final String TAG = UserAccountInFragment.class.getSimpleName();
	private static final String FORM_SCREEN = "user_accountin_screen";

	private EditText mEtCode;
	private TextView mTvName;
	private EditText mEtRemark;

	/**
	 * Trimmed input code, re-read each time prepareForCheck runs.
	 */
	private String companyCode_1;
	/**
	 * Company code confirmed by the server in successForCheck. Submitting is allowed only while it
	 * equals companyCode_1.
	 */
	private String companyCode_2;
	private String remark;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_fragment_user_account_in, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		mEtCode = (EditText) view.findViewById(R.id.et_company_code);
		mTvName = (TextView) view.findViewById(R.id.tv_company_name);
		mEtRemark = (EditText) view.findViewById(R.id.et_company_remark);
		view.findViewById(R.id.btn_check_code).setOnClickListener(this);
		view.findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_code:
			if (prepareForCheck()) {
				check();
			}
			break;
		case R.id.btn_submit:
			if (prepareForSubmit()) {
				// Submit runs only from the dialog's confirm callback, after the dialog is
				// dismissed.
				UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submit();
					}
				});
			}
			break;
		}
	}

	private boolean prepareForCheck()
	{
		boolean ret = true;
		companyCode_1 = mEtCode.getText().toString().trim();
		// The code must be exactly 12 characters after trimming; an empty or shorter code shows a
		// toast and focuses the field.
		if(StringUtils.isEmpty(companyCode_1) || 12 != companyCode_1.length())
		{
			AppContext.showToastShort("请输入12位企业编号！");
			mEtCode.requestFocus();
			ret = false;
		}
		return ret;
	}
	
	private boolean prepareForSubmit()
	{
		boolean ret = false;
		if(prepareForCheck())
		{
			// If the code was checked and then edited, companyCode_2 no longer equals the new
			// input, and the user must check again. The next branch also stores the trimmed remark
			// into the field that submit sends.
			if(StringUtils.isEmpty(companyCode_2) || !companyCode_2.equals(companyCode_1))
			{
				AppContext.showToastShort("请先核对企业编号！");
			}
			else if(StringUtils.isEmpty(remark = mEtRemark.getText().toString().trim()))
			{
				AppContext.showToastShort("请输入验证信息！");
				mEtRemark.requestFocus();
			}
			else
			{
				ret = true;
			}
		}
		return ret;
	}
	
	private AsyncHttpResponseHandler mCheckHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			hideWaitDialog();
			try
			{
				// The whole body is parsed into a wrapper holding a result code and the company
				// data.
				ResponseCompanyNoCheckResult responseCompanyNoCheckResult = AppContext.gson().fromJson(new String(responseBody), ResponseCompanyNoCheckResult.class);
				Result result = responseCompanyNoCheckResult.getResult();
				if(result.OK())
				{
					successForCheck(responseCompanyNoCheckResult.getData());
				}
				else
				{
					AppContext.showToast(result.getErrorMessage());
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Parsing errors go through onFailure, so the user sees the generic failure toast
				// instead of nothing.
				onFailure(statusCode, headers, responseBody, ex);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			hideWaitDialog();
			AppContext.showToast(R.string.operation_publish_fail);
		}
		
	};
	
	private AsyncHttpResponseHandler mSubmitHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			hideWaitDialog();
			try
			{
				// Only the result code is needed here; no payload is read on success.
				Result result = Result.parse(new String(responseBody));
				if(result.OK())
				{
					successForSubmit();
				}
				else
				{
					AppContext.showToast(result.getErrorMessage());
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				onFailure(statusCode, headers, responseBody, ex);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			hideWaitDialog();
			AppContext.showToast(R.string.operation_publish_fail);
		}
		
	};
	
	private void check()
	{
		RequestParams params = new RequestParams();
		params.put("companyCode_1", companyCode_1);
		showWaitDialog();
		UserApi.accountInCompanyNo(params, mCheckHandler);
	}
	
	private void submit()
	{
		RequestParams params = new RequestParams();
		params.put("companyCode_1", companyCode_1);
		params.put("companyCode_2", companyCode_2);
		params.put("remark", remark);
		showWaitDialog();
		UserApi.accountIn(params, mSubmitHandler);
	}
	
	private void successForCheck(CompanyNoCheckResult checkResult)
	{
		companyCode_2 = checkResult.getCompanyCode();
		mTvName.setText(checkResult.getName());
	}
	
	private void successForSubmit()
	{
		AppContext.showToastShort(R.string.operation_publish_success);
		// Closing the activity ends the form flow after the success toast.
		this.getActivity().finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired in onResume and onPause under the same screen name.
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
