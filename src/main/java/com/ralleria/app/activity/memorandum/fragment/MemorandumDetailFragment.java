/*
 * Shows one memorandum, loaded from the server by keyId, as read-only rows, and lets its creator
 * delete it after a confirmation dialog. fillUI copies the loaded entity into the views. A
 * confirmed delete goes through method("del") and MethodResponseHandler, which broadcasts a change
 * event and closes the activity. The edit menu item opens the input screen. The fragment also
 * listens for the same broadcast and reloads itself when an edit of this memorandum is reported.
 */
package com.ralleria.app.activity.memorandum.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.MemorandumApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Memorandum;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.path.MemorandumPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 备忘录-详情
 */
public class MemorandumDetailFragment extends BaseDetailCommentFragment<Memorandum>{
	protected static final String TAG = "MemorandumDetailFragment";
	/**
	 * Returned by getCacheKeyPrefix; MemorandumInputFragment returns the same string.
	 */
	private static final String NEWS_CACHE_KEY = "memorandum_";
	private ReadView mRdvMemorandumPreTime;
	private ReadView mRdvMemorandumEndTime;
	private ReadView mRdvMemorandumContent;
	private ReadView mRdvMemorandumRemark;
	private ReadView mRdvMemorandumVisitMan;
	private Button mBtnDelete;
	
	@Override
	protected String getTargetClass() {
		return "memorandum";
	}
	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_memorandum_detail;
	}
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mRdvMemorandumPreTime = (ReadView) view.findViewById(R.id.read_memorandum_pretime);
		mRdvMemorandumEndTime = (ReadView) view.findViewById(R.id.read_memorandum_endtime);
		mRdvMemorandumContent = (ReadView) view.findViewById(R.id.read_memorandum_content);
		mRdvMemorandumRemark = (ReadView) view.findViewById(R.id.read_memorandum_remark);
		mRdvMemorandumVisitMan = (ReadView) view.findViewById(R.id.read_memorandum_visitman);
		mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
		
		// The delete button is handled by this fragment's own onClick below.
		mBtnDelete.setOnClickListener(this);
	}
	
	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}
	@Override
	protected void sendRequestData() {
		// keyId and mHandler are inherited; the response text is turned into an entity by
		// parseData below.
		MemorandumApi.getMemorandumDetail(keyId,mHandler);
	}
	@Override
	protected Memorandum parseData(String str) throws Exception {
		return Memorandum.parse(str);
	}
	@Override
	protected void fillUI() {
		// Each text row is given "" when the value is null or empty, so a missing field shows as a
		// blank row instead of passing null to the view.
		mRdvMemorandumPreTime.setTextValue(StringUtils.isNotEmpty(entity.getPerTime())?entity.getPerTime():"");
		mRdvMemorandumEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime())?entity.getEndTime():"");
		mRdvMemorandumContent.setTextValue(StringUtils.isNotEmpty(entity.getContent())?entity.getContent():"");
		mRdvMemorandumRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark())?entity.getRemark():"");
		if(entity.getVisitMan() != null){
			// Visitor names are joined with ";", so visitors named A and B show as "A;B".
			mRdvMemorandumVisitMan.setTextValue(StringUtils.toString(UserEasyView.getNames(entity.getVisitMan()),";"));	
		}else{
			mRdvMemorandumVisitMan.setTextValue("");
		}
		// Delete is offered only when the memorandum's creator id equals the logged-in user's id;
		// everyone else gets the button removed from the layout with GONE.
		if(entity.getCreaterId().equals(AppContext.instance().getLoginUid())){
			mBtnDelete.setVisibility(View.VISIBLE);
		}else{
			mBtnDelete.setVisibility(View.GONE);
		}
		// The comment count is pushed to the toolbar only when a toolbar fragment exists.
		if(mToolBarFragment != null)
			mToolBarFragment.setCommentCount(entity.getAnswerCount());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_delete:{
				CommonDialog dialog = new CommonDialog(getActivity());
				// Back or a touch outside the dialog closes it without deleting; the negative
				// button has no listener and only closes it.
				dialog.setCancelable(true);
				dialog.setMessage(R.string.form_cancle);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setNegativeButton(R.string.cancel,null);
				dialog.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {			
						// The dialog is dismissed before the request starts, so the wait dialog
						// shown by method replaces it.
						dialog.dismiss();
						method("del");
					}
				});
				dialog.show();
			}
			break;
		}
	}
	/**
	 * Shows the wait dialog and sends the entity id with the operation name. The operation name is
	 * passed as the handler's first extra argument so the response can be matched to it.
	 */
	private void method(String oper){
		showWaitDialog();
		MemorandumApi.methodMemorandum(entity.getId(),oper, new MethodResponseHandler(getActivity().getMainLooper(),oper));
	}
	class MethodResponseHandler extends OperationResponseHandler {
		public MethodResponseHandler(Looper looper, Object ... args) {
			super(looper, args);
		}
		@Override
		public void onSuccess(int code, String rawData, Object[] args)
				throws Exception {
			hideWaitDialog();
			// args[0] is the oper string given in method, here "del".
			String oper = (String)args[0];
			Result res = Result.parse(rawData);
			if (res.OK()) {
				if(oper.equals("del")){
					// 9：备忘录，3：删除
					UIHelper.sendBroadFormChanged(getActivity(),
							"com.ralleria.app.FORM_MEMORANDUM",
							9,
							3,
							res.getErrorMessage());
					AppContext.showToastShort(R.string.delete_success);
					getActivity().finish();
				}
			} else {
				// A server-side refusal is routed into onFailure with code 100 so that the
				// server's own message is shown.
				onFailure(100,res.getErrorMessage(),args);
			}
		}
		
		@Override
		public void onFailure(int code, String errorMessage, Object[] args) {
			hideWaitDialog();
			// Code 100 shows the passed message; any other code shows the generic failure string.
			AppContext.showToastShort(code == 100 ? errorMessage : getString(R.string.operation_publish_fail));
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.form_edit_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
		case R.id.main_menu_edit:
			if (entity != null) {
				// Editing needs a loaded entity; the item still counts as handled when it is
				// absent.
				MemorandumPath.showMemorandumInputUpdate(getActivity(), keyId);
			}
			bRet = true;
			break;
		default: bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}
	@Override
	protected IntentFilter getDetailChangedIntentFilter() {
		// Keeps the base class's actions and adds the memorandum form action, so this fragment
		// hears the events that the input and detail screens send.
		IntentFilter filter = super.getDetailChangedIntentFilter();
		filter.addAction("com.ralleria.app.FORM_MEMORANDUM");
		return filter;
	}
	@Override
	protected void onDetailChange(Context context, Intent intent) {
		super.onDetailChange(context, intent);
		final String action = intent.getAction();
		if ("com.ralleria.app.FORM_MEMORANDUM".equals(action)) {
			// Missing extras default to 0, which the check against 9 then ignores.
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
			// 9：备忘录
			if (msg_what != 9) return;
			switch (msg_type) {
				// 2：修改
				case 2:
					// Only an edit of this same memorandum triggers a reload; new and delete
					// events are ignored here.
					if(msg_keyId.equals(keyId))
						refresh();
					break;
			}
		}
	}

	/**
	 * Page name passed to the analytics start and end calls in onResume and onPause, which must
	 * stay paired.
	 */
	private static final String FORM_SCREEN = "memorandum_detail_screen"; 
	@Override
	public void onResume() {
	    super.onResume();
	    // 统计页面
	    MobclickAgent.onPageStart(FORM_SCREEN);
	    // 友盟统计
	    MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(FORM_SCREEN); 
	    // 统计时长
	    MobclickAgent.onPause(getActivity());
	}
	
}
