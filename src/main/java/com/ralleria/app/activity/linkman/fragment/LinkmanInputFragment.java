/*
 * Drives a form for creating or editing a contact person who belongs to a client. initViews binds
 * the views. When the arguments carry a client id, initData fetches details for that client;
 * sendRequestData loads the record named by keyId, and parseData and fillUI turn a response into
 * the entity and then the views. The name field's right icon opens the device contact picker, and
 * onActivityResult copies the picked contact's name and first phone number into the form. getValue
 * validates the fields and builds entityTemp, submit posts it, and PublicLinkmanResponseHandler
 * reports the outcome, broadcasts a change and closes the activity.
 */
package com.ralleria.app.activity.linkman.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.LinkmanApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.Linkman;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class LinkmanInputFragment extends BaseInputFragment<Linkman> {
	protected static final String TAG = "LinkmanInputFragment";
	/**
	 * Request code passed to the contact picker; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int REQUEST_CONTACT = 10001;
	private static final String NEWS_CACHE_KEY = "linkman_";
	
	/**
	 * Argument key for the owning client's id; when it holds a non-empty id, initData fetches
	 * details for that client.
	 */
	public static final String BUNDLE_KEY_DISPLAY_CLIENTID = "BUNDLE_KEY_DISPLAY_CLIENTID";
	
	private ReadView mRdvLinkmanClient;
	private InputView mInvLinkmanName;
	private InputView mInvLinkmanNickName;
	private InputView mInvLinkmanDuty;
	private InputView mInvLinkmanTel;
	private InputView mInvLinkmanMobile;
	private InputView mInvLinkmanMobileback;
	private InputView mInvLinkmanEmail;
	private InputView mInvLinkmanContactWay;
	private ReadView mRdvLinkmanBirthday;
	private ReadView mRdvLinkmanIfHasDecision;
	private InputView mInvLinkmanPreferences;
	private InputView mInvLinkmanRemark;
	private Button mBtnSave;
	
	/**
	 * Client the contact belongs to: set from the arguments, replaced by fillUI from the loaded
	 * record, and required by getValue before anything is saved.
	 */
	private String clientId;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_linkman_input;
	}
	
	@Override
	protected void initCustomArguments(Bundle bundle) {
		super.initCustomArguments(bundle);
		clientId = bundle.getString(BUNDLE_KEY_DISPLAY_CLIENTID);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		
		mRdvLinkmanClient = (ReadView) view.findViewById(R.id.input_linkman_client);
		mInvLinkmanName = (InputView) view.findViewById(R.id.input_linkman_name);
		mInvLinkmanNickName = (InputView) view.findViewById(R.id.input_linkman_nickname);
		mInvLinkmanDuty = (InputView) view.findViewById(R.id.input_linkman_duty);
		mInvLinkmanTel = (InputView) view.findViewById(R.id.input_linkman_tel);
		mInvLinkmanMobile = (InputView) view.findViewById(R.id.input_linkman_mobile);
		mInvLinkmanMobileback = (InputView) view.findViewById(R.id.input_linkman_mobileback);
		mInvLinkmanEmail = (InputView) view.findViewById(R.id.input_linkman_email);
		mInvLinkmanContactWay = (InputView) view.findViewById(R.id.input_linkman_contactway);
		mRdvLinkmanBirthday = (ReadView) view.findViewById(R.id.input_linkman_birthday);
		mRdvLinkmanIfHasDecision = (ReadView) view.findViewById(R.id.input_linkman_ifhasdecision);
		mInvLinkmanPreferences = (InputView) view.findViewById(R.id.input_linkman_preferences);
		mInvLinkmanRemark = (InputView) view.findViewById(R.id.input_linkman_remark);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);
		
		// The birthday row, the decision row and the save button all route into this fragment's
		// onClick, which tells them apart by view id.
		mRdvLinkmanBirthday.setOnClickListener(this);
		mRdvLinkmanIfHasDecision.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		
		// Only the name field's right image opens the contact picker, but a pick can fill the
		// mobile field as well.
		mInvLinkmanName.setRightImageOnClickListener(linkmanNameOnClickListener);
	}
	
	private View.OnClickListener linkmanNameOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIHelper.showContactsPick(LinkmanInputFragment.this, REQUEST_CONTACT);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick from this fragment's own request is handled; a cancelled pick or
		// a missing intent leaves the form unchanged.
		if(requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK){
		    if(data != null){
		    	Uri result = data.getData();
		    	// The last path segment of the returned contact URI is used as the contact id, and
		    	// both queries below match on it.
		    	String contactId = result.getLastPathSegment();
		    	getPhoneContacts(contactId);
		    }
		}
	}
	
	@SuppressLint("NewApi")
	private void getPhoneContacts(String contactId){
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		String name = "";
		String phone = "";
		try{
			Uri uri1 = ContactsContract.Contacts.CONTENT_URI;   
			Uri uri2 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			cursor1 = getActivity().getContentResolver().query(uri1, 
	   							null, ContactsContract.Contacts._ID+"=?", new String[]{contactId}, null);
			cursor2 = getActivity().getContentResolver().query(uri2, 
					null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?", new String[]{contactId}, null);
			
			if(cursor1.moveToFirst())
				name = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			else
				name = "";
			if(cursor2.moveToFirst())
				phone = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
			else
				phone = "";
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor1 != null)
				cursor1.close();
			if(cursor2 != null)
				cursor2.close();
		}
		
		if(StringUtils.isNotEmpty(name))
			mInvLinkmanName.setTextValue(name);
		if(StringUtils.isNotEmpty(phone))
			mInvLinkmanMobile.setTextValue(phone);
	}
	
	@Override
	protected void initData() {
		// Skipped when no client id came in through the arguments.
		if(StringUtils.isNotEmpty(clientId))
			LinkmanApi.initLinkmanDetail(clientId, mHandler);
	}
	
	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}
	
	@Override
	protected void sendRequestData() {
		// keyId and mHandler are inherited fields that this file does not set.
		LinkmanApi.getLinkmanDetail(keyId, mHandler);
	}
	
	@Override
	protected Linkman parseData(String data) throws Exception {
		return Linkman.parse(data);
	}

	@Override
	protected void fillUI() {
		// Takes the client id from the loaded record, so getValue validates and saves against it
		// instead of any id from the arguments.
		clientId = entity.getClientId();
		//客户名称
		mRdvLinkmanClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
		//联系人名称
		mInvLinkmanName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
		//联系人昵称
		mInvLinkmanNickName.setTextValue(StringUtils.isNotEmpty(entity.getNickName()) ? entity.getNickName() : "");
		//联系人职务、联系人电话、手机、邮箱
		mInvLinkmanDuty.setTextValue(StringUtils.isNotEmpty(entity.getDuty()) ? entity.getDuty() : "");
		mInvLinkmanTel.setTextValue(StringUtils.isNotEmpty(entity.getTel()) ? entity.getTel() : "");
		mInvLinkmanMobile.setTextValue(StringUtils.isNotEmpty(entity.getMobile()) ? entity.getMobile() : "");
		mInvLinkmanMobileback.setTextValue(StringUtils.isNotEmpty(entity.getMobile_back()) ? entity.getMobile_back() : "");
		mInvLinkmanEmail.setTextValue(StringUtils.isNotEmpty(entity.getEmail()) ? entity.getEmail() : "");
		//联系人联系方式
		mInvLinkmanContactWay.setTextValue(StringUtils.isNotEmpty(entity.getContactWay()) ? entity.getContactWay() : "");
		//联系人生日
		mRdvLinkmanBirthday.setTextValue(StringUtils.isNotEmpty(entity.getBirthday()) ? entity.getBirthday() : "");
		//联系人是否有决策权
		mRdvLinkmanIfHasDecision.clearTextValue();
		// The decision row holds both a label and a DictEntry. A stored "1" shows 是 with id "1".
		// Any other non-empty value shows 否 and keeps that value as the id, so a stored "2"
		// displays 否 and is saved back as "2". An empty value sets an empty label with a null
		// entry, which getValue then saves as "0".
		mRdvLinkmanIfHasDecision.setTextValue(
			StringUtils.isNotEmpty(entity.getIfHasDecision()) ? ("1".equals(entity.getIfHasDecision()) ? "是" : "否") : ""
			, StringUtils.isNotEmpty(entity.getIfHasDecision()) ? 
			new DictEntry(entity.getIfHasDecision(), "1".equals(entity.getIfHasDecision()) ? "是" : "否") : null);
		//联系人爱好、备注
		mInvLinkmanPreferences.setTextValue(StringUtils.isNotEmpty(entity.getPreferences()) ? entity.getPreferences() : "");
		mInvLinkmanRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark()) ? entity.getRemark() : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			saveData();
			break;
		case R.id.input_linkman_ifhasdecision:
			v.requestFocus();
			// Both read-only rows take focus first and then open a picker that writes into that
			// row. The date picker writes into the row's text view, which getValue reads back
			// through getmTvTextText.
			UIHelper.showIfSelectDialog(getActivity(), (ReadView) v);
			break;
		case R.id.input_linkman_birthday:
			v.requestFocus();
			ReadView targetView = (ReadView) v;
			UIHelper.showDatePickDialog(getActivity(), targetView.getmTvText(), 100, 
					0);
			break;
		}
	}
	
	@Override
	protected boolean getValue() {
		boolean valid = false;
		if (StringUtils.isEmpty(clientId)) {
			AppContext.showToastShort("客户信息不能为空！");
			mRdvLinkmanClient.getmTvText().requestFocus();
		} else {
			String name = mInvLinkmanName.getmEtTextText();
			if (StringUtils.isEmpty(name)) {
				AppContext.showToastShort("联系人名称不能为空！");
				mInvLinkmanName.getmEtText().requestFocus();
			} else {
				String mobile = mInvLinkmanMobile.getmEtTextText();
				String mobile_back = mInvLinkmanMobileback.getmEtTextText();
				if(StringUtils.isNotEmpty(mobile) && !StringUtils.isMobile(mobile)){
					AppContext.showToastShort("请输入正确格式的手机号！");
					mInvLinkmanMobile.getmEtText().requestFocus();
				}else if(StringUtils.isNotEmpty(mobile_back) && !StringUtils.isMobile(mobile_back)){
					AppContext.showToastShort("请输入正确格式的手机号！");
					mInvLinkmanMobileback.getmEtText().requestFocus();
				}else{
					String ifHasDecision = "";
					// A decision row with no entry saves as "0"; a row with an entry saves that
					// entry's id.
					if(mRdvLinkmanIfHasDecision.getTextValue() != null)
						ifHasDecision = ((DictEntry)mRdvLinkmanIfHasDecision.getTextValue()).getId();
					else
						ifHasDecision = "0";
					
					// Optional text fields are copied only when non-empty, so for blank inputs
					// those setters are never called.
					entityTemp = new Linkman();
					entityTemp.setClientId(clientId);
					entityTemp.setName(name);
					if(StringUtils.isNotEmpty(mInvLinkmanNickName.getmEtTextText()))
						entityTemp.setNickName(mInvLinkmanNickName.getmEtTextText());
					if(StringUtils.isNotEmpty(mInvLinkmanDuty.getmEtTextText()))
						entityTemp.setDuty(mInvLinkmanDuty.getmEtTextText());
					if(StringUtils.isNotEmpty(mInvLinkmanTel.getmEtTextText()))
						entityTemp.setTel(mInvLinkmanTel.getmEtTextText());
					if(StringUtils.isNotEmpty(mobile))
						entityTemp.setMobile(mobile);
					if(StringUtils.isNotEmpty(mobile_back))
						entityTemp.setMobile_back(mobile_back);
					if(StringUtils.isNotEmpty(mInvLinkmanEmail.getmEtTextText()))
						entityTemp.setEmail(mInvLinkmanEmail.getmEtTextText());
					if(StringUtils.isNotEmpty(mInvLinkmanContactWay.getmEtTextText()))
						entityTemp.setContactWay(mInvLinkmanContactWay.getmEtTextText());
					entityTemp.setIfHasDecision(ifHasDecision);
					if(StringUtils.isNotEmpty(mRdvLinkmanBirthday.getmTvTextText()))
						entityTemp.setBirthday(mRdvLinkmanBirthday.getmTvTextText());
					if(StringUtils.isNotEmpty(mInvLinkmanPreferences.getmEtTextText()))
						entityTemp.setPreferences(mInvLinkmanPreferences.getmEtTextText());
					if(StringUtils.isNotEmpty(mInvLinkmanRemark.getmEtTextText()))
						entityTemp.setRemark(mInvLinkmanRemark.getmEtTextText());
					entityTemp.setTimestamp(timestamp);
					// operateType 1 is the edit case, where the record carries keyId as its id;
					// any other value leaves the id unset. timestamp and operateType are inherited
					// and are not set in this file.
					switch (operateType) {
					case 1:
						entityTemp.setId(keyId);
						break;
					default:
						break;
					}
					valid = true;
				}
			}
		}
		return valid;
	}
	
	@Override
	protected void submit() {
		// One createLinkman call serves both adding and editing; they differ only in whether
		// getValue set the id. The wait dialog stays up until one of the handler callbacks hides
		// it.
		showWaitDialog();
		LinkmanApi.createLinkman(entityTemp, 
				new PublicLinkmanResponseHandler(
						getActivity().getMainLooper(), entityTemp));
	}

	/**
	 * Handles the save response on the main looper. A response whose Result is not OK goes to
	 * onFailure with code 100. That is the one code for which onFailure shows the server's
	 * message; any other code shows the generic failure string.
	 */
	class PublicLinkmanResponseHandler extends OperationResponseHandler {
		
		public PublicLinkmanResponseHandler(Looper looper, Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int statusCode, String content, Object[] args) throws Exception {
			hideWaitDialog();
			
			Result res = Result.parse(content);
			if (res.OK()) {
				AppContext.showToastShort(R.string.linkman_publish_success);
				
				switch (operateType) {
				//添加联系人信息，返回联系人详情，而不是返回联系人列表
				case 0:
					// Broadcasts the change that LinkmanListFragment listens for, so it refreshes.
					// For a new record the server returns its id in the error-message field, which
					// is used here to open the detail screen before this activity finishes.
					UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_LINKMAN", 2, 1, res.getErrorMessage());
					//新联系人的ID通过errorMessage返回
					LinkmanPath.showLinkmanDetail(getActivity(), res.getErrorMessage(), null);
					getActivity().finish();
					break;
				case 1:
					// After an edit, only the broadcast is sent before the activity finishes.
					UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_LINKMAN", 2, 2, res.getErrorMessage());
					getActivity().finish();
					break;
				default:
					break;
				}
			}else{
				onFailure(100, res.getErrorMessage(), args);
		    }
		}
		
		@Override
		public void onFailure(int errorCode, String errorMessage, Object[] args) {
			hideWaitDialog();
			AppContext.showToastShort(errorCode == 100 ? errorMessage : getString(R.string.linkman_publish_fail));
		}
	}

	/**
	 * Analytics page name; onResume starts the page and onPause ends it under the same name.
	 */
	private static final String FORM_SCREEN = "linkman_input_screen";
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
		MobclickAgent.onResume(getActivity()); //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN); //统计页面
		MobclickAgent.onPause(getActivity());
	}
}
