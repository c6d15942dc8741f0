/*
 * Collects a leave request (category, reason, start and end time, day count, approver) and submits
 * it, either as a new request or as an edit of the record loaded by keyId. Clicks on the read-only
 * rows open a dictionary list, time pickers or the member picker, and the picked approver comes
 * back through onActivityResult attached to its row. getValue checks the rows in screen order and
 * builds entityTemp, which submit then sends, so submit relies on getValue having succeeded first.
 * On success a broadcast with form code 11 tells the leave list to refresh, and the screen closes.
 */
package com.ralleria.app.activity.leave.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.LeaveApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.Leave;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.LeavePath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 文件名：LeaveInputFragment
 * 描  述：请假表单
 */
public class LeaveInputFragment extends
		BaseInputFragment<Leave> {
	
	/**
	 * Argument key for a Date that, on a new request, presets the start time shown by fillUI.
	 */
	public static final String BUNDLE_KEY_DATE = "BUNDLE_KEY_DATE";
	/**
	 * Request code matched in onActivityResult to recognise the member picker's reply.
	 */
	private static final int REQUEST_USER = 10001;
	
	protected static final String TAG = "LeaveInputFragment";
	private static final String FORM_SCREEN = "leave_input_screen";
	private static final String NEWS_CACHE_KEY = "leave_";
	
	private ReadView mRdvLeaveCategory;//请假类别
	private InputView mInvLeaveContent;//请假事由
	private ReadView mRdvLeaveStartTime;//开始时间
	private ReadView mRdvLeaveEndTime;//结束时间
	private InputView mInvLeaveDayNum;//请假天数
	private ReadView mRdvLeaveApprover;//审批人
	private Button mBtnSave;//保存按钮
	private Date startDate;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.v3_fragment_leave_input;
	}
	
	@Override
	protected void initCustomArguments(Bundle arguments) {
		super.initCustomArguments(arguments);
		// Arguments without the key leave startDate null, so fillUI keeps the entity's start time.
		if (arguments.containsKey(BUNDLE_KEY_DATE))
			startDate = (Date) arguments.getSerializable(BUNDLE_KEY_DATE);
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mRdvLeaveCategory = (ReadView) view.findViewById(R.id.input_leave_category);
		mInvLeaveContent = (InputView) view.findViewById(R.id.input_leave_content);
		mRdvLeaveStartTime = (ReadView) view.findViewById(R.id.input_leave_starttime);
		mRdvLeaveEndTime = (ReadView) view.findViewById(R.id.input_leave_endtime);
		mInvLeaveDayNum = (InputView) view.findViewById(R.id.input_leave_daynum);
		mRdvLeaveApprover = (ReadView) view.findViewById(R.id.input_leave_approver);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);
		
		mRdvLeaveCategory.setOnClickListener(this);
		mRdvLeaveStartTime.setOnClickListener(this);
		mRdvLeaveEndTime.setOnClickListener(this);
		mRdvLeaveApprover.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_USER:
				if (resultCode == Activity.RESULT_OK) {
					if (null != data) {
						Bundle localBundle = data.getExtras();
						if (localBundle != null) {
							UserView user = (UserView) localBundle.getSerializable("UserView");
							if (user != null) {
								// The UserView is stored as the row's value, which getValue later
								// reads back for the approver id.
								mRdvLeaveApprover.setTextValue(user.getName(), user);
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void initData() {
		mEmptyLayout.setErrorType(4);
	}
	/** 缓存key前缀 **/
	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}
	/** 编辑表单时，向服务器发起请求 **/
	@Override
	protected void sendRequestData() {
		// keyId comes from the base fragment; the reply goes to mHandler and is turned into entity
		// by parseData.
		LeaveApi.getLeaveDetail(keyId, mHandler);
	}
	
	@Override
	protected Leave parseData(String responseString)
			throws Exception {
		return Leave.parse(responseString);
	}
	
	@Override
	protected void fillUI() {
		mRdvLeaveCategory.clearTextValue();
		// A DictEntry is attached only when both name and id are present; otherwise the row shows
		// the name, but getValue finds no id and rejects the form.
		mRdvLeaveCategory.setTextValue(
				StringUtils.isNotEmpty(entity.getCategoryName()) ? entity.getCategoryName() : "",
				StringUtils.isNotEmpty(entity.getCategoryName()) && StringUtils.isNotEmpty(entity.getCategoryId()) ? new DictEntry(entity.getCategoryId(), entity.getCategoryName()) : null);
		mInvLeaveContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ? entity.getContent() : "");
		mRdvLeaveStartTime.setTextValue(StringUtils.isNotEmpty(entity.getStartTime()) ? entity.getStartTime() : "");
		mRdvLeaveEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ? entity.getEndTime() : "");
		mInvLeaveDayNum.setTextValue(String.valueOf(entity.getDayNum()));
		// The approver is attached as the member picker hands one back, so that getValue keeps it.
		UserView approver = new UserView();
		approver.setId(entity.getApproverId());
		approver.setName(entity.getApproverName());
		mRdvLeaveApprover.setTextValue(StringUtils.isNotEmpty(entity.getApproverName()) ? entity.getApproverName() : "",
				StringUtils.isNotEmpty(entity.getApproverId()) ? approver : null);
		
		// The date handed in the arguments wins over the entity's start time only for operateType
		// 0, so an edited record keeps its stored start.
		if (operateType == 0 && startDate != null) {
			mRdvLeaveStartTime.setTextValue(DateUtil.dateToString(startDate, "yyyy-MM-dd HH:mm"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				saveData();
				break;
			case R.id.input_leave_category:
				v.requestFocus();
				ReadView category = (ReadView) v;
				requestDictData(12, category, false);
				break;
			case R.id.input_leave_starttime:
				v.requestFocus();
				ReadView startTime = (ReadView) v;
				UIHelper.showTimePickDialog(getActivity(), startTime.getmTvText(), 120, 30);
				break;
			case R.id.input_leave_endtime:
				v.requestFocus();
				ReadView endTime = (ReadView) v;
				// The picker is given the end time already chosen or, when the end row is still
				// empty, the start time as its extra string argument.
				String minString = StringUtils.isNotEmpty(mRdvLeaveEndTime.getmTvTextText()) ? mRdvLeaveEndTime.getmTvTextText() : mRdvLeaveStartTime.getmTvTextText();
				UIHelper.showTimePickDialog(getActivity(), endTime.getmTvText(), minString, 120, 30);
				break;
			case R.id.input_leave_approver:
				v.requestFocus();
				// The reply arrives in onActivityResult under REQUEST_USER.
				UserPath.showMemberSinglePickListForResult(this,REQUEST_USER,13,getViewLocation(v));
				break;
			default:
				break;
		}
	}
	/** 校验表单并生成待提交的数据 **/
	@Override
	protected boolean getValue() {
		//请假类别
		DictEntry category = mRdvLeaveCategory.getTextValue() != null 
				? (DictEntry) mRdvLeaveCategory.getTextValue() : null;
		// A missing row value and an entry without an id both give "", so one emptiness check
		// covers both.
		String categoryId = category != null ? category.getId() : "";
		if (StringUtils.isEmpty(categoryId)) {
			AppContext.showToastShort("请假类别不能为空！");
			mRdvLeaveCategory.getmTvText().requestFocus();
			return false;
		}
		//请假事由
		String content = mInvLeaveContent.getmEtTextText();
		if (StringUtils.isEmpty(content)) {
			AppContext.showToastShort("请假事由不能为空！");
			mInvLeaveContent.getmEtText().requestFocus();
			return false;
		}
		//开始时间
		String startTime = mRdvLeaveStartTime.getmTvTextText();
		if (StringUtils.isEmpty(startTime)) {
			AppContext.showToastShort("开始时间不能为空！");
			return false;
		}
		// This local startDate shadows the field of the same name; the form text, not the argument
		// date, is what gets submitted.
		Date startDate = DateUtil.stringToDate(startTime, "yyyy-MM-dd HH:mm");
		//结束时间
		String endTime = mRdvLeaveEndTime.getmTvTextText();
		if (StringUtils.isEmpty(endTime)) {
			AppContext.showToastShort("结束时间不能为空！");
			return false;
		}
		// Both strings come from the pickers in "yyyy-MM-dd HH:mm" form and are parsed with that
		// same pattern before they are compared.
		Date endDate = DateUtil.stringToDate(endTime, "yyyy-MM-dd HH:mm");
		if (DateUtil.TimeDiff(endDate, startDate) <= 0) {
			AppContext.showToastShort("结束时间不能早于开始时间！");
			return false;
		}
		//请假天数
		String dayNumString = mInvLeaveDayNum.getmEtTextText();
		if (StringUtils.isEmpty(dayNumString)) {
			AppContext.showToastShort("请假天数不能为空！");
			mInvLeaveDayNum.getmEtText().requestFocus();
			return false;
		}
		// Text that does not parse falls back to 0 and is then caught by the greater-than-zero
		// check.
		double dayNum = StringUtils.toDouble(dayNumString, 0D);
		if (dayNum <= 0) {
			AppContext.showToastShort("请假天数应大于零！");
			mInvLeaveDayNum.getmEtText().requestFocus();
			return false;
		}
		// Only whole and half days pass: 1.5 % 0.5 is 0 and is accepted, while 1.2 % 0.5 leaves
		// about 0.2 and is rejected.
		if (dayNum % 0.5 != 0) {
			AppContext.showToastShort("请假天数应为 0.5 的倍数！");
			mInvLeaveDayNum.getmEtText().requestFocus();
			return false;
		}
		//审批领导
		UserView approver = mRdvLeaveApprover.getTextValue() != null 
				? (UserView) mRdvLeaveApprover.getTextValue() : null;
		String approverId = approver != null ? approver.getId() : "";
		if (StringUtils.isEmpty(approverId)) {
			AppContext.showToastShort("审批人不能为空！");
			mRdvLeaveApprover.getmTvText().requestFocus();
			return false;
		}
		// A fresh Leave is built on each call, so nothing from a failed earlier attempt carries
		// over.
		entityTemp = new Leave();
		entityTemp.setCategoryId(categoryId);
		entityTemp.setContent(content);
		// Seconds are appended for submission, so a picked 09:30 is sent as 09:30:00.
		entityTemp.setStartTime(DateUtil.dateToString(startDate, "yyyy-MM-dd HH:mm:ss"));
		entityTemp.setEndTime(DateUtil.dateToString(endDate, "yyyy-MM-dd HH:mm:ss"));
		entityTemp.setDayNum(dayNum);
		entityTemp.setApproverId(approverId);
		entityTemp.setTimestamp(timestamp);
		
		// Only operateType 1 stamps keyId as the id; for 0 the entity goes out without one.
		switch (operateType) {
			case 0:
				break;
			case 1:
				entityTemp.setId(keyId);
				break;
		}
		return true;
	}
	
	@Override
	protected void submit() {
		showWaitDialog();
		// The same createLeave call serves both new and edited requests; entityTemp is also passed
		// as the handler's extra argument.
		LeaveApi.createLeave(entityTemp, new PublicLeaveResponseHandler(getActivity().getMainLooper(), entityTemp));
	}
	/** 发布请假申请 **/
	class PublicLeaveResponseHandler extends OperationResponseHandler {
		
		public PublicLeaveResponseHandler(Looper looper, Object... exts) {
			super(looper, exts);
		}
		
		@Override
		public void onSuccess(int statusCode, String responseString,
				Object[] ext) throws Exception {
			hideWaitDialog();
			// A reply that is not OK is routed to onFailure with code 100 so that the server's own
			// message is shown.
			Result res = Result.parse(responseString);
			if(res.OK()){
				AppContext.showToastShort(R.string.leave_publish_success);
				// The list is told through the application, and the form's screen is left only if
				// the user has not left it already.
				Activity activity = getActivity();
				switch (operateType) {
					case 0:
						UIHelper.sendBroadFormChanged(
								AppContext.instance(),
								"com.ralleria.app.FORM_LEAVE",
								11,
								1,
								res.getErrorMessage());
						if (activity != null) {
							// For a new request the result's message field carries the new leave's
							// id, used both in the broadcast and to open its detail screen.
							LeavePath.showLeaveDetail(activity, res.getErrorMessage(), null);
							activity.finish();
						}
						break;
					case 1:
						// Type 2 with the loaded entity's id tells the list to refresh after an
						// edit.
						UIHelper.sendBroadFormChanged(
								AppContext.instance(),
								"com.ralleria.app.FORM_LEAVE",
								11,
								2,
								entity.getId());
						if (activity != null) {
							activity.finish();
						}
						break;
				}
			}else{
				onFailure(100,res.getErrorMessage(),ext);
			}
		}
		@Override
		public void onFailure(int statusCode, String errorMessage, Object[] ext) {
			hideWaitDialog();
			// Code 100 marks a failure reported by the server, whose message is shown; any other
			// code shows the generic publish-failure string.
			AppContext.showToastShort(statusCode != 100 ? AppContext.resources().getString(R.string.leave_publish_fail) : errorMessage);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause under the same screen name.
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
