/*
 * Form for creating a memorandum or editing an existing one. Optional arguments give a leave id
 * for the initial server call and a date that pre-fills the start time of a new entry. fillUI
 * loads an entity into the fields and into the userIds/userNames arrays. The click handlers open
 * time, visitor and notice-type pickers; visitor picks come back through onActivityResult.
 * getValue validates the fields and builds entityTemp, and submit posts it.
 * PublicMemorandumResponseHandler then broadcasts a new (1) or edit (2) event and closes the
 * screen, first opening the detail for a new entry.
 */
package com.ralleria.app.activity.memorandum.fragment;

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
import com.ralleria.app.api.remote.MemorandumApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.Memorandum;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.MemorandumPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * 新增/修改-备忘录
 */
public class MemorandumInputFragment extends BaseInputFragment<Memorandum> {
	protected static final String TAG = "MemorandumInputFragment";
	/**
	 * Optional argument key; its value is passed to initMemorandumDetail in initData.
	 */
	public static final String BUNDLE_KEY_LEAVEID = "BUNDLE_KEY_LEAVEID";
	/**
	 * Optional argument key holding a serialized Date, used as the start time of a new memorandum.
	 */
	public static final String BUNDLE_KEY_DATE = "BUNDLE_KEY_DATE";
	private static final String NEWS_CACHE_KEY = "memorandum_";
	private ReadView mRdvMemorandumPreTime;
	private ReadView mRdvMemorandumEndTime;
	private ReadView mRdvMemorandumNoticeType;
	private ReadView mRdvMemorandumIfPublic;
	private InputView mInvMemorandumContent;
	private InputView mInvMemorandumRemark;
	private ReadView mRdvMemorandumVisitMan;
	private Button mBtnSave;
	private String leaveId;
	private Date startDate;
	/**
	 * Request code matched in onActivityResult for the visitor picker.
	 */
	private static final int REQUEST_USER = 10001;
	
	/**
	 * Parallel arrays of the chosen visitors. They are set together in fillUI or from the picker
	 * result; userIds is what getValue sends and what pre-selects the picker.
	 */
	private String[] userIds;
	private String[] userNames;

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_memorandum_input;
	}
	@Override
	protected void initCustomArguments(Bundle bundle) {
		super.initCustomArguments(bundle);
		// Both keys are optional; when one is absent its field stays null.
		if(bundle.containsKey(BUNDLE_KEY_LEAVEID)){
			leaveId = bundle.getString(BUNDLE_KEY_LEAVEID);
		}
		if(bundle.containsKey(BUNDLE_KEY_DATE)){
			startDate = (Date)bundle.getSerializable(BUNDLE_KEY_DATE);
		}
	}
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mRdvMemorandumPreTime = (ReadView) view.findViewById(R.id.input_memorandum_pretime);
		mRdvMemorandumEndTime = (ReadView) view.findViewById(R.id.input_memorandum_endtime);
		mInvMemorandumContent = (InputView) view.findViewById(R.id.input_memorandum_content);
		mInvMemorandumRemark = (InputView) view.findViewById(R.id.input_memorandum_remark);
		mRdvMemorandumVisitMan = (ReadView) view.findViewById(R.id.input_memorandum_visitman);
		mRdvMemorandumNoticeType = (ReadView) view.findViewById(R.id.input_memorandum_noticetype);
		mRdvMemorandumIfPublic = (ReadView) view.findViewById(R.id.input_memorandum_ifpublic);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);
		
		mRdvMemorandumPreTime.setOnClickListener(this);
		mRdvMemorandumEndTime.setOnClickListener(this);
		mRdvMemorandumVisitMan.setOnClickListener(this);
		mRdvMemorandumNoticeType.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the visitor request is used, so cancelling the picker keeps the
		// earlier selection.
		if(requestCode == REQUEST_USER && resultCode == Activity.RESULT_OK){
			if(data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					// The returned list replaces both arrays wholesale and redisplays the names
					// joined with ";".
					UserViewList list = (UserViewList)bundle.getSerializable("BUNDLE_KEY_RESULT");
					List<UserView> entitys = list.getList();
					userIds = UserView.getIds(entitys);
					userNames = UserView.getNames(entitys);
					mRdvMemorandumVisitMan.setTextValue(StringUtils.toString(userNames,";"));
				}
			}
		}	
	}
	
	@Override
	protected void initData() {
		// leaveId may still be null here when no argument carried it.
		MemorandumApi.initMemorandumDetail(leaveId, mHandler);
	}	
	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}
	@Override
	protected void sendRequestData() {
		MemorandumApi.getMemorandumDetail(keyId,mHandler);
	}
	@Override
	protected Memorandum parseData(String str) throws Exception {
		return Memorandum.parse(str);
	}
	@Override
	protected void fillUI() {
		mRdvMemorandumPreTime.setTextValue(StringUtils.isNotEmpty(entity.getPerTime())?entity.getPerTime():"");
		mRdvMemorandumEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime())?entity.getEndTime():"");
		mInvMemorandumContent.setTextValue(StringUtils.isNotEmpty(entity.getContent())?entity.getContent():"");
		mInvMemorandumRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark())?entity.getRemark():"");
		// Loading an existing entity also refills userIds and userNames, so saving without
		// reopening the picker keeps the same visitors.
		if(entity.getVisitMan() != null){
			List<UserEasyView> entitys = entity.getVisitMan();
			userIds = UserEasyView.getIds(entitys);
			userNames = UserEasyView.getNames(entitys);
			mRdvMemorandumVisitMan.setTextValue(StringUtils.toString(UserEasyView.getNames(entity.getVisitMan()),";"));	
		}else{
			mRdvMemorandumVisitMan.setTextValue("");
		}
		if(entity.getNoticeType() != null){
			// The row stores a DictEntry alongside the shown text; getValue reads that object back
			// to get the notice type it sends.
			mRdvMemorandumNoticeType.clearTextValue();
			mRdvMemorandumNoticeType.setTextValue(entity.getNoticeType().value(), new DictEntry(entity.getNoticeType().name(),entity.getNoticeType().value()));
		}
		// The public toggle is on only when ifPublic is exactly 1. For a new memorandum
		// (operateType 0) with a date argument, the start time is then overwritten with that date
		// formatted as yyyy-MM-dd HH:mm.
		mRdvMemorandumIfPublic.getToggleButton().setToggle(entity.getIfPublic() == 1);
		//新增
		if(operateType == 0 && startDate != null)
			mRdvMemorandumPreTime.setTextValue(DateUtil.dateToString(startDate,"yyyy-MM-dd HH:mm"));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_save:
				saveData();
				break;
			case R.id.input_memorandum_pretime:{
				v.requestFocus();
				ReadView readView = (ReadView)v;
				UIHelper.showTimePickDialog(getActivity(),readView.getmTvText(),120,30);
				break;
			}
			case R.id.input_memorandum_endtime:{	
				v.requestFocus();
				ReadView readView = (ReadView)v;
				// The end picker starts from the current end text, or from the start text when no
				// end is chosen yet.
				String defaultText = StringUtils.isNotEmpty(mRdvMemorandumEndTime.getmTvTextText()) ?
						mRdvMemorandumEndTime.getmTvTextText() : mRdvMemorandumPreTime.getmTvTextText();
				UIHelper.showTimePickDialog(getActivity(),readView.getmTvText(),defaultText,120,30);
				break;
			}	
			case R.id.input_memorandum_visitman:{
				v.requestFocus();
				int [] location = getViewLocation(v);
				// The picker pre-selects the current userIds and receives this view's screen
				// location; its result returns under REQUEST_USER.
				UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER, 13, "", StringUtils.toList(userIds),location);
				break;
			}
			case R.id.input_memorandum_noticetype:
				v.requestFocus();
				ReadView rdvMemorandumNoticeType = (ReadView)v;
				UIHelper.showNoticeTypeDialog(getActivity(), rdvMemorandumNoticeType);
				break;
		}
	}
	@Override
	protected boolean getValue() {
		boolean bRet = false;
		// Checks run in order: start time required, end after start if given, content required.
		// The first failure shows a toast and returns false, leaving entityTemp as it was.
		String strPreTime = mRdvMemorandumPreTime.getmTvTextText();
		if (StringUtils.isEmpty(strPreTime)) {
			AppContext.showToastShort("时间不能为空！");
			return bRet;
		}
		// This local startDate hides the startDate field, which only pre-fills the form.
		Date startDate = DateUtil.stringToDate(strPreTime,"yyyy-MM-dd HH:mm");
		Date endDate = null;
		String strEndTime = mRdvMemorandumEndTime.getmTvTextText();
		if(StringUtils.isNotEmpty(strEndTime)){
			endDate = DateUtil.stringToDate(strEndTime,"yyyy-MM-dd HH:mm");
			// Any difference of zero or less is refused, so an end at or before the start blocks
			// saving.
			if(DateUtil.TimeDiff(endDate,startDate) <= 0)
			{
				AppContext.showToastShort("结束时间不能早于开始时间！");
				return bRet;
			}
		}
		
		
		String strContent = mInvMemorandumContent.getmEtTextText();
		if (StringUtils.isEmpty(strContent)) {
			AppContext.showToastShort("内容不能为空！");
			mInvMemorandumContent.getmEtText().requestFocus();
			return bRet;
		}

		// A fresh object each save, so only the fields set below reach the server.
		entityTemp = new Memorandum();
		
		// The minute-level form text is rewritten with seconds; since the parsed text had none,
		// they come out as 00.
		entityTemp.setPerTime(DateUtil.dateToString(startDate,"yyyy-MM-dd HH:mm:ss"));
		if(endDate != null){
			entityTemp.setEndTime(DateUtil.dateToString(endDate,"yyyy-MM-dd HH:mm:ss"));	
		}
		entityTemp.setContent(strContent);
		if(StringUtils.isNotEmpty(mInvMemorandumRemark.getmEtTextText())){
			entityTemp.setRemark(mInvMemorandumRemark.getmEtTextText());	
		}
		// Visitor ids are joined with ";" and left unset when none are chosen.
		if(userIds != null && userIds.length > 0){
			entityTemp.setVisitmanIds(StringUtils.toString(userIds,";"));
		}
		// The notice type is sent only when a DictEntry has been stored in that row, by fillUI or
		// the notice-type dialog.
		if(mRdvMemorandumNoticeType.getTextValue() != null){
			entityTemp.setNoticeTypeName(((DictEntry)mRdvMemorandumNoticeType.getTextValue()).getId());
		}
		
		entityTemp.setIfPublic(mRdvMemorandumIfPublic.getToggleButton().getToggle() ?
				1 : 0);
		
		// timestamp is inherited state and is copied onto every submitted entity.
		entityTemp.setTimestamp(timestamp);
		// Only an edit (1) carries the existing id; a new entry (0) leaves it unset.
		switch (operateType) {
		case 1:
			entityTemp.setId(keyId);
			break;
		default:
		}
		return true;
	}
	@Override
	protected void submit() {
		showWaitDialog();
		// One call serves both new and edited memoranda; they differ only in whether getValue set
		// an id.
		MemorandumApi.createMemorandum(entityTemp,new PublicMemorandumResponseHandler(getActivity().getMainLooper(),entityTemp));
	}
	class PublicMemorandumResponseHandler extends OperationResponseHandler {
		public PublicMemorandumResponseHandler(Looper looper,Object ... args){
			super(looper,args);
		}
		@Override
		public void onSuccess(int code, String rawData, Object[] args)
				throws Exception {
			hideWaitDialog();
			Result res = Result.parse(rawData);
			// On a server refusal, control goes to onFailure with code 100 so the server text is
			// shown.
			if (res.OK()) {
				AppContext.showToastShort(R.string.memorandum_publish_success);
				switch (operateType) {
				// For a new entry, the value from getErrorMessage is used as the new memorandum's
				// id, both in the broadcast and to open its detail screen.
				case 0:
					// 9：备忘录，1：新增
					UIHelper.sendBroadFormChanged(getActivity(),
							"com.ralleria.app.FORM_MEMORANDUM",
							9,
							1,
							res.getErrorMessage());
					MemorandumPath.showMemorandumDetail(getActivity(),res.getErrorMessage(),null);
					getActivity().finish();
					break;
				// For an edit, the broadcast carries entity.getId(); the detail fragment compares
				// it with its keyId to decide whether to reload.
				case 1:
					// 9：备忘录，2：修改
					UIHelper.sendBroadFormChanged(getActivity(),
							"com.ralleria.app.FORM_MEMORANDUM",
							9,
							2,
							entity.getId());
					getActivity().finish();
					break;
				default:
				}
			} else {
				onFailure(100,res.getErrorMessage(),args);
			}
		}
		@Override
		public void onFailure(int code, String errorMessage, Object[] args) {
			hideWaitDialog();
			// Code 100 shows the server text; other codes show the generic publish-failure string.
			AppContext.showToastShort(code == 100 ? errorMessage :getString(R.string.memorandum_publish_fail));
		}
	}
	
	/**
	 * Page name for the paired analytics start and end calls below.
	 */
	private static final String FORM_SCREEN = "memorandum_input_screen"; 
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
