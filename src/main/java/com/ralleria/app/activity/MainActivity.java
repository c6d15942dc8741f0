/*
 * Runs the app's main screen: a side drawer of shortcuts into list pages, a bottom tab bar built
 * from MainTab, and a pair of toolbar radio buttons shown only on the first tab. init checks
 * account expiry and updates, restores login info, then builds the drawer, the toolbar radios and
 * the tab host in that order. The isMenuOpened flag, kept by the drawer listener, drives the
 * animated navigation icon, the toolbar button, the Menu key and the back key. Two broadcast
 * receivers are registered in init and unregistered in onDestroy: one only logs counts, the other
 * refreshes the drawer's user header. Radio changes and the refresh menu item are passed on to the
 * current tab's fragment when it is a CalendarFragment.
 */
package com.ralleria.app.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.TableView_2;
import com.selvivio.customwidget.view.ExpandablePanel;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.view.QuickOptionDialog;
import com.ralleria.app.activity.more.WebViewActivity;
import com.ralleria.app.activity.workspace.fragment.CalendarFragment;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.model.entity.User;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.CommunityPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.LeavePath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.MapPath;
import com.ralleria.app.path.MemorandumPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.path.ProductPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.path.SigninPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.ui.drawable.MaterialMenuDrawable;
import com.ralleria.app.ui.widget.MyFragmentTabHost;
import com.ralleria.app.utils.AccountManager;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TLog;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * 主面 <br/>
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	private static final String MAIN_SCREEN = "MainScreen";

	/**
	 * True only between onDrawerOpened and onDrawerClosed. During a drag it still holds the last
	 * settled state, and the slide and idle handlers rely on that.
	 */
	private boolean isMenuOpened;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. A second press
	 * within 2000 ms of it exits.
	 */
	private long mLastExitTime;

	// Menu View
	private DrawerLayout mDrawerLayout;
	/**
	 * mDrawer is the child view passed to openDrawer and closeDrawer.
	 */
	private View mContent, mDrawer;
	/**
	 * Navigation icon whose burger/arrow transformation follows the drawer's slide offset.
	 */
	private MaterialMenuDrawable materialMenuDrawable;

	// Toolbar Menu RadioButton
	private RadioGroup mToolbarRadioGroup;
	/**
	 * Reset to "all" each time tab 0 is shown. The checked id decides which CalendarFragment load
	 * method onCheckedChanged calls.
	 */
	private RadioButton mToolbarRadioAll, mToolbarRadioAboutMe;

	// User View
	private TableView_2 mTvUserInfo, mTvSalesSeven, mTvSalesOther;
	/**
	 * Expanding or collapsing a panel swaps the up/down arrow image on its matching TableView_2
	 * row.
	 */
	private ExpandablePanel mEpSeven, mEpOther;

	// 主面 TabHost
	private MyFragmentTabHost mTabHost;

	/**
	 * Opens the quick option dialog through onClick.
	 */
	private ImageView mBtnQuick;

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.v3_activity_main;
	}

	@TargetApi(11)
	@Override
	protected void init(Bundle savedInstanceState) {
		// super.init runs first. The later steps use the inherited mActionBar, which this class
		// never assigns.
		super.init(savedInstanceState);

		// 自动检测有效期
		AccountManager.getAccountManager().checkAccountExpire(this);
		// 检测更新
		if (AppContext.instance().isCheckUp())
			checkUpdate();

		// 自动登录情况下，初始化登录信息
		if (!AppContext.instance().isLogin()) {
			// Runs before initMenuDrawer, so the drawer header is filled only after any login
			// restore.
			AppContext.instance().initLoginInfo();
		}

		// initToolbarTab must come before initTabHost, because initTabHost sets visibility and
		// checked state on the radio fields that initToolbarTab looks up.
		initMenuDrawer();
		initToolbarTab();
		initTabHost();

		// 注册Widget广播监听器
		IntentFilter filter = new IntentFilter("com.ralleria.app.action.APPWIDGET_UPDATE");
		// Both receivers are unregistered in onDestroy, so each init registration is matched by
		// exactly one removal.
		registerReceiver(mNoticeReceiver, filter);
		registerReceiver(mDetailReceiver, getDetailChangedIntentFilter());
		
		// The Handler is created on the UI thread and runs redirectToNext 1500 ms after init, so
		// the main screen is built before any follow-up screen opens on top of it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				redirectToNext();
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNoticeReceiver);
		unregisterReceiver(mDetailReceiver);
		super.onDestroy();
	}

	private void redirectToNext() {
		// Copies all launch extras to the next screen. The page/args pair wins over the title/url
		// pair when both are present. With neither pair, nothing is started.
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("BUNDLE_KEY_PAGE") && intent.hasExtra("BUNDLE_KEY_ARGS")) {
				Intent intentNext = new Intent(this, DetailActivity.class);
				intentNext.putExtras(intent.getExtras());
				startActivity(intentNext);
			} else if (intent.hasExtra("BUNDLE_KEY_TITLE") && intent.hasExtra("BUNDLE_KEY_URL")) {
				Intent intentNext = new Intent(this, WebViewActivity.class);
				intentNext.putExtras(intent.getExtras());
				startActivity(intentNext);
			}
		}
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {

		// 关闭增量更新
		UmengUpdateAgent.setDeltaUpdate(false);

		// 不自动弹出更新提示
		UmengUpdateAgent.setUpdateAutoPopup(false);

		// 非wifi环境下也检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		// Only status 0 shows a dialog. Auto popup is disabled above, so any other status ends
		// silently.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
					break;
				}
			}
		});

		// The check runs asynchronously, and its result arrives in the listener set above.
		UmengUpdateAgent.update(getApplicationContext());
	}

	/**
	 * 初始化Menu Drawer
	 */
	private void initMenuDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_container);
		mContent = findViewById(R.id.main_content);
		mDrawer = findViewById(R.id.main_drawer);

		materialMenuDrawable = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

		mActionBar.setNavigationIcon(materialMenuDrawable);

		materialMenuDrawable.setNeverDrawTouch(true);
		mActionBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDrawable();
			}
		});

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Opening from closed: isMenuOpened is false, so offset 0→1 maps to 0→1. Closing
				// from open: isMenuOpened is true, so offset 1→0 maps to 1→2, which carries the
				// animation forward instead of replaying it backwards.
				MainActivity.this.materialMenuDrawable.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, MainActivity.this.isMenuOpened ? 2 - slideOffset : slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				MainActivity.this.isMenuOpened = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				MainActivity.this.isMenuOpened = false;

			}

			@Override
			public void onDrawerStateChanged(int newState) {

				// Once the drawer settles, the icon snaps to the end state matching the flag. A
				// drag released halfway that springs back therefore still shows a consistent icon.
				if (newState == DrawerLayout.STATE_IDLE)
					if (MainActivity.this.isMenuOpened) {
						MainActivity.this.materialMenuDrawable.setIconState(MaterialMenuDrawable.IconState.ARROW);
					} else {
						MainActivity.this.materialMenuDrawable.setIconState(MaterialMenuDrawable.IconState.BURGER);
					}
			};
		});

		// The header is filled from the cache here, and again by DetailChangeReceiver when an
		// avatar-change broadcast arrives.
		mTvUserInfo = (TableView_2) findViewById(R.id.main_menu_myinfo);
		initUserInfo();

		mEpSeven = (ExpandablePanel) findViewById(R.id.main_menu_sales_seven_panel);
		mEpOther = (ExpandablePanel) findViewById(R.id.main_menu_sales_other_panel);
		mTvSalesSeven = (TableView_2) findViewById(R.id.main_menu_sales_seven);
		mTvSalesOther = (TableView_2) findViewById(R.id.main_menu_sales_other);

		mEpSeven.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

			@Override
			public void onExpand(View handle, View content) {
				mTvSalesSeven.showRightImage(R.drawable.tag_arrow_up);
			}

			@Override
			public void onCollapse(View handle, View content) {
				mTvSalesSeven.showRightImage(R.drawable.tag_arrow_down);
			}
		});

		mEpOther.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

			@Override
			public void onExpand(View handle, View content) {
				mTvSalesOther.showRightImage(R.drawable.tag_arrow_up);
			}

			@Override
			public void onCollapse(View handle, View content) {
				mTvSalesOther.showRightImage(R.drawable.tag_arrow_down);

			}
		});

		// Every row sends its clicks to this activity's onClick, which switches on the view id.
		findViewById(R.id.main_menu_myinfo).setOnClickListener(this);
		findViewById(R.id.main_menu_client).setOnClickListener(this);
		findViewById(R.id.main_menu_linkman).setOnClickListener(this);
		findViewById(R.id.main_menu_reservation).setOnClickListener(this);
		findViewById(R.id.main_menu_negotiation).setOnClickListener(this);
		findViewById(R.id.main_menu_business).setOnClickListener(this);
		findViewById(R.id.main_menu_contract).setOnClickListener(this);
		findViewById(R.id.main_menu_proceedsplan).setOnClickListener(this);
		findViewById(R.id.main_menu_nearbyclient).setOnClickListener(this);
		findViewById(R.id.main_menu_memorandum).setOnClickListener(this);
		findViewById(R.id.main_menu_signin).setOnClickListener(this);
		findViewById(R.id.main_menu_leave).setOnClickListener(this);
		findViewById(R.id.main_menu_member).setOnClickListener(this);
		findViewById(R.id.main_menu_product).setOnClickListener(this);
		findViewById(R.id.main_menu_community).setOnClickListener(this);
		findViewById(R.id.main_menu_setting).setOnClickListener(this);
	}

	/**
	 * 显示/隐藏Menu Drawer
	 */
	private void toggleDrawable() {
		// Acts on the last settled state, so a toggle during an animation uses the state the
		// drawer had before the drag.
		if (isMenuOpened) {
			mDrawerLayout.closeDrawer(mDrawer);
		} else {
			mDrawerLayout.openDrawer(mDrawer);
		}
	}

	/**
	 * 初始化用户信息
	 */
	public void initUserInfo() {
		// Reads the user from the memory cache. If the entry is absent or null, the header keeps
		// what it has. Portrait and name are each applied only when non-empty. Glide shows a
		// placeholder while loading and a default avatar on error, then crops the image to a
		// circle. It is public and can be called again to refresh.
		if (AppContext.instance().hasMemCache("temp_user_my")) {
			User mInfo = (User) AppContext.instance().getMemCache("temp_user_my");
			if (mInfo != null) {
				if (StringUtils.isNotEmpty(mInfo.getPortrait())) {
					Glide.with(this).load(mInfo.getPortrait()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop().transform(new CropCircleTransformation(this)).into(mTvUserInfo.getTableIconImage());
				}
				if (StringUtils.isNotEmpty(mInfo.getName())) {
					mTvUserInfo.showLeftText(mInfo.getName());
				}
			}
		}
	}

	private void initToolbarTab() {
		mToolbarRadioGroup = (RadioGroup) findViewById(R.id.m_toolbar_tab);
		mToolbarRadioGroup.setOnCheckedChangeListener(this);

		mToolbarRadioAll = (RadioButton) findViewById(R.id.m_btn_all);
		mToolbarRadioAboutMe = (RadioButton) findViewById(R.id.m_btn_aboutme);
	}

	/**
	 * 初始化TabHost
	 */
	private void initTabHost() {
		mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// setShowDividers exists from API 11, hence this check and @TargetApi(11) on init.
		if (Build.VERSION.SDK_INT > 10) {
			mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
		initTabs();

		mBtnQuick = (ImageView) findViewById(R.id.quick_option_iv);
		mBtnQuick.setOnClickListener(this);

		// 默认显示 Tab
		setActionBarTitle("");
		mToolbarRadioGroup.setVisibility(View.VISIBLE);
		mToolbarRadioAll.setChecked(true);
		mToolbarRadioAboutMe.setChecked(false);
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * 初始化Tab
	 */
	private void initTabs() {
		// Each MainTab value becomes one tab. Its tag is the tab's name string, which
		// getPagerFragment later looks up through the current tab tag.
		MainTab[] tabs = MainTab.values();
		final int size = tabs.length;
		for (int i = 0; i < size; i++) {
			MainTab mainTab = tabs[i];
			TabHost.TabSpec tab = mTabHost.newTabSpec(getString(mainTab.getResName()));
			View indicator = inflateView(R.layout.v3_tab_bottom_indicator);
			ImageView icon = (ImageView) indicator.findViewById(R.id.tab_icon);
			icon.setImageResource(mainTab.getResIcon());
			TextView title = (TextView) indicator.findViewById(R.id.tab_titile);
			title.setText(getString(mainTab.getResName()));

			// The tab at index 2 gets an invisible indicator, and its tag is handed to
			// setNoTabChangedTag.
			if (i == 2) {
				indicator.setVisibility(View.INVISIBLE);
				mTabHost.setNoTabChangedTag(getString(mainTab.getResName()));
			}

			tab.setIndicator(indicator);
			// The placeholder empty View only satisfies TabHost. The real content is the fragment
			// class passed to addTab.
			tab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainActivity.this);
				}
			});

			mTabHost.addTab(tab, mainTab.getClz(), null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		// The title is first set from the tab's name resource. For index 0 it is cleared and the
		// radios are shown and reset to "all". If "about me" was checked, that reset fires
		// onCheckedChanged and reloads the calendar's all-events data. Other tabs hide the radio
		// group.
		final int index = mTabHost.getCurrentTab();
		setActionBarTitle(MainTab.values()[index].getResName());

		if (index == 0) {
			setActionBarTitle("");
			mToolbarRadioGroup.setVisibility(View.VISIBLE);
			mToolbarRadioAll.setChecked(true);
			mToolbarRadioAboutMe.setChecked(false);
		} else {
			mToolbarRadioGroup.setVisibility(View.GONE);
		}

		int size = mTabHost.getTabWidget().getTabCount();
		// Only the current tab's icon and title are marked selected, so their selector drawables
		// highlight just that tab.
		for (int i = 0; i < size; i++) {
			View v = mTabHost.getTabWidget().getChildAt(i);
			if (i == mTabHost.getCurrentTab()) {
				v.findViewById(R.id.tab_icon).setSelected(true);
				v.findViewById(R.id.tab_titile).setSelected(true);
			} else { // unselected
				v.findViewById(R.id.tab_icon).setSelected(false);
				v.findViewById(R.id.tab_titile).setSelected(false);
			}
		}

		// Rebuilds the options menu so onCreateOptionsMenu can show or hide refresh for the new
		// tab.
		supportInvalidateOptionsMenu();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android
	 * .widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Does nothing unless the current tab's fragment is a CalendarFragment. A null lookup also
		// fails the instanceof check.
		Fragment fragment = getPagerFragment();
		if (fragment instanceof CalendarFragment) {
			if (checkedId == mToolbarRadioAll.getId()) {
				((CalendarFragment) fragment).getEventDataAll();
			} else {
				((CalendarFragment) fragment).getEventDataAboutme();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		int tab = mTabHost.getCurrentTab();
		// Refresh is visible only on tab 0, and onTabChanged invalidates the menu so this is
		// re-evaluated.
		menu.findItem(R.id.main_menu_refresh).setVisible(tab == 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home id toggles the drawer just as the navigation click listener does.
		case android.R.id.home:
			toggleDrawable();
			break;
		case R.id.main_menu_refresh:
			Fragment fragment = getPagerFragment();
			if (fragment instanceof CalendarFragment) {
				((CalendarFragment) fragment).refresh();
			}
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first. Otherwise a double press is needed: a press at t=0 shows
		// the toast and stores 0, a press at t=1500 calls Back, and a press at t=2500 instead
		// stores a new time and shows the toast again.
		if (isMenuOpened) {
			mDrawerLayout.closeDrawer(mDrawer);
		} else {
			if (System.currentTimeMillis() - mLastExitTime < 2000) {
				AppContext.instance().Back();
			} else {
				mLastExitTime = System.currentTimeMillis();
				AppContext.showToastShort(R.string.tip_click_back_again_to_exist);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b;
		// The Menu key is always consumed. The drawer toggles only on ACTION_DOWN, and ACTION_UP
		// also returns true, so the system never handles the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				toggleDrawable();
			b = true;
		} else {
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralleria.app.base.v3.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each drawer row opens its page and passes the row's on-screen location from
		// getViewLocation. The nearby-client page is opened without one. Ids not listed here do
		// nothing.
		switch (v.getId()) {
		case R.id.quick_option_iv:
			UIHelper.showQuickOptionDialog(this, onQuickOptionClickListener);
			break;
		case R.id.main_menu_myinfo: // 进入我的信息
			UserPath.showUserInfo(this, getViewLocation(v));
			break;
		case R.id.main_menu_client: // 进入客户列表
			ClientPath.showClientListActivity(this, 1, 1, getViewLocation(v));
			break;
		case R.id.main_menu_linkman: // 进入联系人列表
			LinkmanPath.showLinkmanListActivity(this, 1, 1, getViewLocation(v));
			break;
		case R.id.main_menu_reservation: // 进入预约列表
			ReservationPath.showReservationListActivity(this, 1, 1, getViewLocation(v));
			break;
		case R.id.main_menu_negotiation: // 进入沟通列表
			NegotiationPath.showNegotiationListActivity(this, 1, 1, getViewLocation(v));
			break;
		case R.id.main_menu_business: // 进入商机列表
			BusinessPath.showBusinessListActivity(this, 1, 1, getViewLocation(v));
			break;
		case R.id.main_menu_contract: // 进入合同管理列表
			ContractPath.showContractListActivity(this, 1, 1, getViewLocation(v));
			break;
		case R.id.main_menu_proceedsplan: // 进入回款计划列表
			ProceedsPlanPath.showProceedsPlanListActivity(this, 1, 1, getViewLocation(v));
			break;
		case R.id.main_menu_memorandum: // 备忘录
			MemorandumPath.showMemorandumList(this, 8, 1, getViewLocation(v));
			break;
		case R.id.main_menu_signin: // 签到签退
			SigninPath.showSigninList(this, 14, 1, getViewLocation(v));
			break;
		case R.id.main_menu_leave: // 请假
			LeavePath.showLeaveList(this, 15, 1, getViewLocation(v));
			break;
		case R.id.main_menu_nearbyclient: // 附近客户
			MapPath.showMapNearbyClientActivity(this);
			break;
		case R.id.main_menu_member: // 团队成员
			UserPath.showMemberList(this, 13, 1, getViewLocation(v));
			break;
		case R.id.main_menu_product: // 产品信息
			ProductPath.showProductList(this, 10, 1, getViewLocation(v));
			break;
		case R.id.main_menu_community: // 通知动态
			CommunityPath.showCommunityTabList(this, getViewLocation(v));
			break;
		case R.id.main_menu_setting: // 更多设置
			MainPath.showMore(this, getViewLocation(v));
			break;
		}
	}

	/**
	 * MENU OnClick
	 */
	private DialogInterface.OnClickListener backOnClickListener = new DialogInterface.OnClickListener() {
		// Dismisses the proceeds plan dialog and reopens the quick option dialog. Together with
		// the listener below, this lets the user move back and forth between the two dialogs.
		@Override
		public void onClick(DialogInterface dialog, int btnId) {
			dialog.dismiss();
			UIHelper.showQuickOptionDialog(MainActivity.this, onQuickOptionClickListener);
		}
	};

	/**
	 * 流程操作OnClick事件
	 */
	private QuickOptionDialog.OnQuickOptionClickListener onQuickOptionClickListener = new QuickOptionDialog.OnQuickOptionClickListener() {
		@Override
		public void onClick(DialogInterface dialog, View v) {
			// Only the proceeds plan entry is handled. Clicks on any other view leave the dialog
			// open.
			switch (v.getId()) {
			case R.id.ly_quickoption_proceedsplan:
				dialog.dismiss();
				UIHelper.showQuickOptionProceedsPlanDialog(MainActivity.this, backOnClickListener);
				break;
			}
		}
	};

	/**
	 * Widget更新广播监听器
	 */
	private BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0. The counts and their sum are only logged, and no view
			// changes.
			int atmeCount = intent.getIntExtra("atmeCount", 0);
			int msgCount = intent.getIntExtra("msgCount", 0);
			int reviewCount = intent.getIntExtra("reviewCount", 0);
			int newFansCount = intent.getIntExtra("newFansCount", 0);
			int activeCount = atmeCount + reviewCount + msgCount;
			TLog.log("@me:" + atmeCount + " msg:" + msgCount + " review:" + reviewCount + " newFans:" + newFansCount + " active:" + activeCount);
		}
	};

	/**
	 * 通知动态，数据表格变化广播监听器
	 */
	private BroadcastReceiver mDetailReceiver = new DetailChangeReceiver();

	/**
	 * 
	 * 通知动态，数据表格变化广播监听器
	 */
	private class DetailChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, but the check still guards it. Only what 0
			// with type 2 refreshes the header, and every other combination is ignored.
			if ("com.ralleria.app.FORM_USER".equals(intent.getAction())) {
				final int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
				final int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
				if (msg_what == 0) {
					switch (msg_type) {
					case 2: // 用户头像变化
						initUserInfo();
						break;
					}
				}
			}
		}
	}

	/**
	 * 据表格变化广播监听器过滤器
	 * 
	 * @return
	 */
	private IntentFilter getDetailChangedIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralleria.app.FORM_USER");
		return filter;
	}

	/**
	 * 获得 Pager Fragment
	 * 
	 * @return
	 */
	private Fragment getPagerFragment() {
		// Looks up the fragment by the current tab's tag, the name string set in initTabs. Callers
		// check instanceof, which also covers a null result.
		return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and page end use the same MAIN_SCREEN name, paired across onResume and
		// onPause.
		MobclickAgent.onPageStart(MAIN_SCREEN);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page session opened in onResume under the same name.
		MobclickAgent.onPageEnd(MAIN_SCREEN);
		MobclickAgent.onPause(this);
	}
}
