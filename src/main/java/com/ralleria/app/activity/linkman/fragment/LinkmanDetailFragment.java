/*
 * Shows the detail of one contact record, fetched by its id, as a column of read-only rows, with a
 * toolbar comment count and an options menu for editing or adding. sendRequestData asks LinkmanApi
 * for the record with keyId and reports to mHandler, parseData turns the response string into a
 * Linkman, and fillUI copies the fields of entity into the views. Taps on the contact rows call,
 * mail or open related screens, each guarded on entity being loaded. A broadcast with the linkman
 * form action makes the fragment refresh when this same record changes, and onResume and onPause
 * pair analytics page events under one screen name.
 */
package com.ralleria.app.activity.linkman.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.api.remote.LinkmanApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Linkman;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class LinkmanDetailFragment extends BaseDetailCommentFragment<Linkman> {

	protected static final String TAG = "LinkmanDetailFragment";

	/**
	 * Screen name passed to both onPageStart and onPageEnd so the analytics service can pair the
	 * two calls.
	 */
	private static final String FORM_SCREEN = "linkman_detail_screen";
	private TextView mTvTitle;
	private TextView mTvCreater;
	private ImageView mIvCreaterFace;
	private TextView mTvTime;
	private ReadView mRdvLinkmanResume;
	private ReadView mRdvLinkmanClient;
	private ReadView mRdvLinkmanName;
	private ReadView mRdvLinkmanNickName;
	private ReadView mRdvLinkmanDuty;

	private ReadView mRdvLinkmanTel;
	private ReadView mRdvLinkmanMobile;
	private ReadView mRdvLinkmanMobileback;
	private ReadView mRdvLinkmanEmail;
	private ReadView mRdvLinkmanContactWay;
	private ReadView mRdvLinkmanIfHasDecision;
	private ReadView mRdvLinkmanBirthday;
	private ReadView mRdvLinkmanPreferences;
	private ReadView mRdvLinkmanRemark;
	
	/**
	 * Returned by getCacheKeyPrefix as the prefix for this fragment's cache key.
	 */
	private static final String NEWS_CACHE_KEY = "linkman_";

	/**
	 * The popup that is open, or null when none is; showMenuAdd and the item click listener both
	 * dismiss it and clear this field.
	 */
	private ListPopupWindow mAddMenuWindow;
	/**
	 * Built lazily on the first showMenuAdd and then reused by every later popup.
	 */
	private AddMenuAdapter mAddMenuAdapter;


	/**
	 * Popup menu adapter with exactly one row, since getCount returns 1; getItem and getItemId
	 * return placeholders, so the row's text and icon are chosen only by position inside getView.
	 */
	private static class AddMenuAdapter extends BaseAdapter {
		private static class ViewHolder {

			public TextView mTvTextName;

			public ViewHolder(View rootView) {
				mTvTextName = (TextView) rootView.findViewById(R.id.tv_name);
			}
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled view with no tag is inflated again, so vh is never null below.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.v2_list_cell_popup_menu, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Drawable icon_menu = null;
			// res stays 0 for any position other than 0, so icon_menu stays null and the icon left
			// on a recycled row is cleared.
			int res = 0;
			switch (position) {
			case 0:
				vh.mTvTextName.setText(R.string.main_menu_new_reservation);
				res = R.drawable.actionbar_menu_icn_add;
				break;
			}
			if (res > 0) {
				// setCompoundDrawables draws with the bounds already on the drawable, so they are
				// set to its minimum size here; without them the icon would not show.
				icon_menu = AppContext.resources().getDrawable(res);
				icon_menu.setBounds(0, 0, icon_menu.getMinimumWidth(),
						icon_menu.getMinimumHeight());
			}
			vh.mTvTextName.setCompoundDrawables(icon_menu, null, null, null);
			return convertView;
		}
	}

	/**
	 * Position 0 opens a new reservation input for this contact's id, dated now, with business as
	 * its source; it does nothing while entity is still null. The popup is then closed and the
	 * field cleared, so the next showMenuAdd builds a fresh window.
	 */
	private AdapterView.OnItemClickListener mAddMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
			switch (position) {
			case 0:
				if (entity != null)
					ReservationPath.showReservationInputNew(getActivity(), "",
							entity.getId(), new Date(),
							EnumManage.NegotiationFrom.business);
				break;
			}

			if (mAddMenuWindow != null) {
				mAddMenuWindow.dismiss();
				mAddMenuWindow = null;
			}

		}
	};

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_linkman_detail;
	}

	protected void initViews(View rootView) {
		// super.initViews runs first so the base class sets up its own views before the contact
		// rows are bound.
		super.initViews(rootView);
		mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		mTvCreater = (TextView) rootView.findViewById(R.id.tv_creater);
		mIvCreaterFace = (ImageView) rootView.findViewById(R.id.tv_creater_face);
		mTvTime = (TextView) rootView.findViewById(R.id.tv_time);

		mRdvLinkmanResume = (ReadView) rootView.findViewById(R.id.read_linkman_resume);
		mRdvLinkmanClient = (ReadView) rootView.findViewById(R.id.read_linkman_client);
		mRdvLinkmanName = (ReadView) rootView.findViewById(R.id.read_linkman_name);
		mRdvLinkmanNickName = (ReadView) rootView.findViewById(R.id.read_linkman_nickname);
		mRdvLinkmanDuty = (ReadView) rootView.findViewById(R.id.read_linkman_duty);
		mRdvLinkmanTel = (ReadView) rootView.findViewById(R.id.read_linkman_tel);
		mRdvLinkmanMobile = (ReadView) rootView.findViewById(R.id.read_linkman_mobile);
		mRdvLinkmanMobileback = (ReadView) rootView.findViewById(R.id.read_linkman_mobileback);
		mRdvLinkmanEmail = (ReadView) rootView.findViewById(R.id.read_linkman_email);
		mRdvLinkmanContactWay = (ReadView) rootView.findViewById(R.id.read_linkman_contactway);
		mRdvLinkmanIfHasDecision = (ReadView) rootView.findViewById(R.id.read_linkman_ifhasdecision);
		mRdvLinkmanBirthday = (ReadView) rootView.findViewById(R.id.read_linkman_birthday);
		mRdvLinkmanPreferences = (ReadView) rootView.findViewById(R.id.read_linkman_preferences);
		mRdvLinkmanRemark = (ReadView) rootView.findViewById(R.id.read_linkman_remark);
		
		// Only these six rows get this fragment as click listener; the remaining rows are
		// display-only.
		mRdvLinkmanResume.setOnClickListener(this);
		mRdvLinkmanClient.setOnClickListener(this);
		mRdvLinkmanTel.setOnClickListener(this);
		mRdvLinkmanMobile.setOnClickListener(this);
		mRdvLinkmanMobileback.setOnClickListener(this);
		mRdvLinkmanEmail.setOnClickListener(this);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		LinkmanApi.getLinkmanDetail(keyId, mHandler);
	}

	@Override
	protected Linkman parseData(String respanse) throws Exception {
		// Parse errors are thrown on to the caller, not caught here.
		Linkman linkman = Linkman.parse(respanse);
		return linkman;
	}

	@Override
	protected void fillUI() {
		// Reads entity without a null check, so it must only run once a record has been loaded.
		mTvTitle.setText(entity.getName());
		mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
		mTvCreater.setText(entity.getSalerName());
		
		// The avatar is loaded only for a non-empty face URL: Glide shows a circle placeholder
		// while loading, a default avatar on error, and crops the image to a circle.
		if (StringUtils.isNotEmpty(entity.getSalerFace())) {
			Glide.with(getActivity()).load(entity.getSalerFace())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.img_circle_placeholder)
					.error(R.drawable.ic_default_avatar)
					.centerCrop()
					.transform(new CropCircleTransformation(getActivity()))
					.into(mIvCreaterFace);
		}
		
		if (entity.getResume() != null) {
			// Builds one line as "<bizer name>[<friendly event time>] <text>"; with no resume the
			// row shows the fixed "暂无" text instead.
			mRdvLinkmanResume
					.setTextValue(entity.getResume().getBizerName()
							+ "["
							+ StringUtils.friendly_time(entity.getResume()
									.getEventDate()) + "] "
							+ entity.getResume().getText());
		} else {
			mRdvLinkmanResume.setTextValue("暂无");
		}

		// Each row falls back to an empty string whenever StringUtils.isNotEmpty rejects the
		// field.
		mRdvLinkmanClient
				.setTextValue((StringUtils.isNotEmpty(entity.getClientName()) ? entity
						.getClientName() : ""));
		mRdvLinkmanName
				.setTextValue((StringUtils.isNotEmpty(entity.getName()) ? entity
						.getName() : ""));
		mRdvLinkmanNickName
				.setTextValue((StringUtils.isNotEmpty(entity.getNickName()) ? entity
						.getNickName() : ""));
		mRdvLinkmanDuty
				.setTextValue((StringUtils.isNotEmpty(entity.getDuty()) ? entity
						.getDuty() : ""));
		mRdvLinkmanTel
				.setTextValue((StringUtils.isNotEmpty(entity.getTel()) ? entity
						.getTel() : ""));
		mRdvLinkmanMobile
				.setTextValue((StringUtils.isNotEmpty(entity.getMobile()) ? entity
						.getMobile() : ""));
		mRdvLinkmanMobileback
				.setTextValue((StringUtils.isNotEmpty(entity.getMobile_back()) ? entity
						.getMobile_back() : ""));
		mRdvLinkmanEmail
				.setTextValue((StringUtils.isNotEmpty(entity.getEmail()) ? entity
						.getEmail() : ""));
		mRdvLinkmanContactWay
				.setTextValue((StringUtils.isNotEmpty(entity.getContactWay()) ? entity
						.getContactWay() : ""));
		mRdvLinkmanBirthday
				.setTextValue((StringUtils.isNotEmpty(entity.getBirthday()) ? entity
						.getBirthday() : ""));
		// Shows "是" only when the value is exactly "1"; any other value, such as "0" or "true",
		// and an empty value all show "否".
		if (StringUtils.isNotEmpty(entity.getIfHasDecision())
				&& "1".equals(entity.getIfHasDecision())) {
			mRdvLinkmanIfHasDecision.setTextValue("是");
		} else {
			mRdvLinkmanIfHasDecision.setTextValue("否");
		}
		mRdvLinkmanPreferences
				.setTextValue((StringUtils.isNotEmpty(entity.getPreferences()) ? entity
						.getPreferences() : ""));
		mRdvLinkmanRemark
				.setTextValue((StringUtils.isNotEmpty(entity.getRemark()) ? entity
						.getRemark() : ""));
		
		// The right-side icon appears only on contact rows that hold a value; INVISIBLE rather
		// than GONE keeps the row's layout space.
		if(StringUtils.isNotEmpty(entity.getTel())){
			mRdvLinkmanTel.getmIvRightImage().setVisibility(View.VISIBLE);
		}else{
			mRdvLinkmanTel.getmIvRightImage().setVisibility(View.INVISIBLE);
		}
		
		if(StringUtils.isNotEmpty(entity.getMobile())){
			mRdvLinkmanMobile.getmIvRightImage().setVisibility(View.VISIBLE);
		}else{
			mRdvLinkmanMobile.getmIvRightImage().setVisibility(View.INVISIBLE);
		}
		
		if(StringUtils.isNotEmpty(entity.getMobile_back())){
			mRdvLinkmanMobileback.getmIvRightImage().setVisibility(View.VISIBLE);
		}else{
			mRdvLinkmanMobileback.getmIvRightImage().setVisibility(View.INVISIBLE);
		}
		
		if(StringUtils.isNotEmpty(entity.getEmail())){
			mRdvLinkmanEmail.getmIvRightImage().setVisibility(View.VISIBLE);
		}else{
			mRdvLinkmanEmail.getmIvRightImage().setVisibility(View.INVISIBLE);
		}
		
		if (mToolBarFragment != null) {
			// The toolbar fragment may be absent, so the answer count is pushed only when it
			// exists.
			mToolBarFragment.setCommentCount(entity.getAnswerCount());
		}
	}
	
	/**
	 * Every branch re-checks entity because a row can be tapped before the data arrives. The
	 * landline and email rows first ask for confirmation with showSureDialog, while both mobile
	 * rows go straight to showCallPhoneDialog.
	 */
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.read_linkman_client:
			if(entity != null){
				// The client table is opened with the tapped view's location as well as the client
				// id.
				ClientPath.showClientTable(getActivity(), entity.getClientId(), getViewLocation(v));
			}
			break;
		case R.id.read_linkman_mobile:
			if(entity != null && StringUtils.isNotEmpty(entity.getMobile())){
				UIHelper.showCallPhoneDialog(getActivity(), entity.getMobile());
			}
			break;
		case R.id.read_linkman_email:
			if(entity != null && StringUtils.isNotEmpty(entity.getEmail())){
				UIHelper.showSureDialog(getActivity(), "", "发送邮件？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The email is read again when the user confirms, not captured when the
						// dialog opened.
						if(StringUtils.isNotEmpty(entity.getEmail())){
							UIHelper.sendEmailPage(getActivity(), entity.getEmail(), "", "");
						}
					}
				});
			}
			break;
		case R.id.read_linkman_tel:
			if(entity != null && StringUtils.isNotEmpty(entity.getTel())){
				UIHelper.showSureDialog(getActivity(), "", "拨打电话？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(StringUtils.isNotEmpty(entity.getTel())){
							UIHelper.callPhonePage(getActivity(), entity.getTel());
						}
					}
				});
			}
			break;
		case R.id.read_linkman_mobileback:
			if(entity != null && StringUtils.isNotEmpty(entity.getMobile_back())){
				UIHelper.showCallPhoneDialog(getActivity(), entity.getMobile_back());
			}
			break;
		case R.id.read_linkman_resume:
			if(entity != null && entity.getResume() != null){
				// Opens the resume list only when a resume exists, passing 241 as given, the
				// contact id and the row's location.
				MainPath.showResumeList(getActivity(), 241, entity.getId(), getViewLocation(v));
			}
			break;
		}
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_linkman_menu, menu);
	}

	/**
	 * Edit opens the update form for keyId; New opens the add popup anchored to the menu item's
	 * view looked up in the activity; every other item goes to super, whose answer is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.main_menu_edit:
			LinkmanPath.showLinkmanInputUpdate(getActivity(), keyId);
			break;
		case R.id.main_menu_new:
			showMenuAdd(getActivity().findViewById(R.id.main_menu_new));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public void showMenuAdd(View anchorView) {
		// Any open popup is dismissed first, so at most one add menu is shown at a time.
		if (mAddMenuWindow != null) {
			mAddMenuWindow.dismiss();
			mAddMenuWindow = null;
		}
		mAddMenuWindow = new ListPopupWindow(getActivity());
		if (mAddMenuAdapter == null)
			mAddMenuAdapter = new AddMenuAdapter();
		// Modal, so a touch outside closes the popup instead of reaching the views below.
		mAddMenuWindow.setModal(true);
		mAddMenuWindow.setContentWidth(getResources().getDimensionPixelSize(
				R.dimen.popo_menu_dialog_width));
		mAddMenuWindow.setAdapter(mAddMenuAdapter);
		mAddMenuWindow.setOnItemClickListener(mAddMenuAdapterOnItemClickListener);
		mAddMenuWindow.setAnchorView(anchorView);
		mAddMenuWindow.show();
	}
	
	
	protected IntentFilter getDetailChangedIntentFilter() {
		// Extends the base filter, so the base actions still arrive alongside the linkman form
		// action.
		IntentFilter filter = super.getDetailChangedIntentFilter();
		filter.addAction("com.ralleria.app.FORM_LINKMAN");
		return filter;
	}

	protected void onDetailChange(Context context, Intent intent) {
		// The base handling runs first; this fragment then reacts only to the linkman form action.
		super.onDetailChange(context, intent);
		if ("com.ralleria.app.FORM_LINKMAN".equals(intent.getAction())) {
			// Missing extras default to 0, which never matches the 2 checked below, so such
			// broadcasts cause no refresh.
			int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
			// Refreshes only when both what and type are 2 and the broadcast's key id equals this
			// fragment's keyId; for example, what 2, type 2 for another record's id leaves this
			// screen alone.
			if (msg_what == 2) {
				switch (msg_type) {
				case 2: {
					if (msg_keyId.equals(keyId))
						refresh();
				}
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The shared adapter exists only after the popup has been shown once; if it does, its rows
		// are rebound.
		if (mAddMenuAdapter != null)
			mAddMenuAdapter.notifyDataSetChanged();
		// Page start and resume here are matched by page end and pause in onPause under the same
		// FORM_SCREEN name.
		MobclickAgent.onPageStart(FORM_SCREEN);
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN);
		MobclickAgent.onPause(getActivity());
	}

	protected String getTargetClass() {
		// Returns the fixed "linkman" target string to the base class.
		return "linkman";
	}
}
