/*
 * Shows a searchable, letter-indexed list of users in a RecyclerView with sticky section headers.
 * Tapping a user either opens that user's details or returns the user to the calling activity.
 * initCustomArguments runs first, then initViews wires the search bar, pull-to-refresh, index bar
 * and adapter, and starts a first load only when it has to create the adapter. Loads go through
 * sendRequestData to UserApi, parseList turns the response into a UserViewList, and
 * executeOnLoadFinish stops the refresh spinner. A "com.ralleria.app.FORM_USER" broadcast can
 * trigger a refresh, and onResume/onPause bracket the page analytics.
 */
package com.ralleria.app.activity.user.framgment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.MySwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvivio.customwidget.toolview.SearchToolView;
import com.ralleria.app.R;
import com.ralleria.app.activity.user.adapter.UserAdapter;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.base.v2.BaseEntityListFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.ui.IndexBar.IndexBar;
import com.ralleria.app.ui.stickyheader.BigramHeaderAdapter;
import com.ralleria.app.ui.stickyheader.OnHeaderClickListener;
import com.ralleria.app.ui.stickyheader.StickyHeadersBuilder;
import com.ralleria.app.ui.stickyheader.StickyHeadersItemDecoration;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 员工列表
 * 
 */
public class UserListFragment extends BaseEntityListFragment<UserViewList, UserView, UserAdapter, RecyclerView>
		implements RecycleBaseAdapter.OnItemClickListener, RecycleBaseAdapter.OnItemLongClickListener,
		OnHeaderClickListener {

	protected static final String TAG = "UserListFragment";// log tag
	private static final String FORM_SCREEN = "user_list_screen";// 友盟统计标识

	/** intent data */
	public static final String BUNDLE_KEY_SEARCHHINTTEXT = "BUNDLE_KEY_SEARCHHINTTEXT";
	/**
	 * Prefix returned by getCacheKeyPrefix; it differs from the multi-pick list's
	 * "user_list_pick_" prefix.
	 */
	private static final String CACHE_KEY_PREFIX = "user_list_";
	/**
	 * Index bar labels: getSections splits this 28-character text into one-character strings, and
	 * getListAdapter passes the same text to the adapter.
	 */
	private static final String mSections = "☆#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	// 索引块按键
	private static final char[] mSections_char = { '*', '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private String searchHintText;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Sticky-header decoration built in initViews over the adapter's data list, with
	 * mSections_char as the header keys.
	 */
	private StickyHeadersItemDecoration top;

	private TextView mPreviewText;// 索引块显示
	private IndexBar mIndexBar;// 索引块
	private SearchToolView mTbarSearch;// 搜索
	private MySwipeRefreshLayout mSwipeRefresh;// 刷新

	@Override
	protected void initCustomArguments(Bundle args) {
		super.initCustomArguments(args);
		// The hint is optional; when it is absent, initSearchBar falls back to the hint_search
		// string.
		if (args.containsKey(BUNDLE_KEY_SEARCHHINTTEXT)) {
			searchHintText = args.getString(BUNDLE_KEY_SEARCHHINTTEXT);
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.v3_fragment_pick_listview_index;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		mTbarSearch = (SearchToolView) view.findViewById(R.id.toolbar_search);
		// The search bar and its listeners exist only when property is non-empty, so otherwise
		// keyword is never changed from this fragment.
		if (StringUtils.isNotEmpty(property)) {
			mTbarSearch.setVisibility(View.VISIBLE);
			initSearchBar();
		} else {
			mTbarSearch.setVisibility(View.GONE);
		}

		mSwipeRefresh = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.main_blue, R.color.main_gray, R.color.main_black,
				R.color.main_purple);
		mSwipeRefresh.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		mListView = (RecyclerView) view.findViewById(R.id.pick_listview);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListView.setLayoutManager(mLayoutManager);
		mListView.setHasFixedSize(true);
		mListView.setItemAnimator(new DefaultItemAnimator());
		mIndexBar = (IndexBar) view.findViewById(R.id.index_bar);
		mIndexBar.setSections(getSections());
		mPreviewText = (TextView) view.findViewById(R.id.previewText);
		// An adapter kept from an earlier view is reattached without reloading. Only a newly
		// created adapter triggers requestData, and only when requestDataIfViewCreated allows it.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mErrorLayout.setErrorType(4);
		} else {
			mAdapter = getListAdapter();
			mListView.setAdapter(mAdapter);
			if (requestDataIfViewCreated()) {
				mState = 1;
				mErrorLayout.setErrorType(2);
				requestData(false);
			} else {
				mErrorLayout.setErrorType(4);
			}
		}

		// Must run after mAdapter is assigned above, because both the builder and
		// BigramHeaderAdapter read mAdapter and its data list.
		top = new StickyHeadersBuilder().setAdapter(mAdapter).setRecyclerView(mListView)
				.setStickyHeadersAdapter(new BigramHeaderAdapter(mSections_char, mAdapter.getData()))
				.setOnHeaderClickListener(this).build();
		mListView.addItemDecoration(top);

		mIndexBar.setIndexBarFilter(new IndexBar.IIndexBarFilter() {

			@Override
			public void filterList(float sideIndex, int position, String str) {
				// str 为空时隐藏索引预览
				if (str != null) {

					// position is the index of the touched section in getSections, so touching "A"
					// (index 2) scrolls to getPositionForSection(2) in the adapter.
					mPreviewText.setVisibility(View.VISIBLE);

					mPreviewText.setText(str);

					((RecyclerView) mListView).scrollToPosition(mAdapter.getPositionForSection(position));
				} else {
					mPreviewText.setVisibility(View.GONE);
				}
			}
		});

		// recover error state
		if (mStoreEmptyState != -1) {
			// Reapplies an error-layout state kept from before and overrides the type set above;
			// -1 means no state was kept.
			mErrorLayout.setErrorType(mStoreEmptyState);
		}

	}

	protected void initSearchBar() {
		mTbarSearch.setHintText(StringUtils.isNotEmpty(searchHintText) ? searchHintText : getString(R.string.hint_search));
		mTbarSearch.setOnTextClearListener(new SearchToolView.OnTextClearListener() {

			@Override
			public void onTextClear() {
				// Clearing the text empties keyword and calls restore instead of refresh.
				keyword = "";
				restore();
			}
		});

		mTbarSearch.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button and the keyboard search action both set keyword and refresh,
				// so either path reloads the list with the new filter.
				keyword = mTbarSearch.getSearchTextValue();
				refresh();
			}
		});

		mTbarSearch.setOnSearchActionListener(new SearchToolView.OnSearchActionListener() {
			@Override
			public void search(View view, String key) {
				keyword = key;
				refresh();
			}
		});

	}

	@Override
	protected UserAdapter getListAdapter() {
		// This text must match mSections, because index bar positions are passed to this adapter's
		// getPositionForSection.
		UserAdapter adapter = new UserAdapter(
				getActivity(),
				"☆#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		adapter.setOnItemClickListener(this);
		adapter.setOnItemLongClickListener(this);
		return adapter;
	}

	@Override
	public void onHeaderClick(View header, long headerId) {
	}

	@Override
	public void onItemClick(View view) {
		// Maps the clicked child view to its adapter position before the user is looked up.
		onItemClick(view, mListView.getChildPosition(view));
	}

	private void onItemClick(View view, int position) {
		UserView user = mAdapter.getItem(position);
		if (user != null) {
			// operateType chooses the action: 1 opens the member's details from the view's
			// location, 2 returns the user as the "UserView" extra and finishes the activity, and
			// any other value ignores the tap.
			switch (operateType) {
			case 1:
				// 查看详情
				UserPath.showMemberInfo(getActivity(), user.getId(), getViewLocation(view));
				break;
			case 2:
				// 单选
				Intent intent = new Intent();
				intent.putExtra("UserView", user);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(View view) {
		// Always resolves to false, so long presses are never reported as consumed.
		return onItemLongClick(view, mListView.getChildPosition(view));
	}

	private boolean onItemLongClick(View view, int position) {
		return false;
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected UserViewList parseList(String str) throws Exception {
		return UserViewList.parse(str);
	}

	@Override
	protected void sendRequestData() {
		// Requests the friend list with the current dataType, keyId, property and keyword; the
		// result comes back through mHandler.
		UserApi.getUserFriendList(dataType, 0, keyId, property, keyword, mHandler);
	}

	@Override
	public void executeOnLoadFinish() {
		super.executeOnLoadFinish();
		// Stops the pull-to-refresh spinner once a load finishes, whether it came from a swipe, a
		// search or a broadcast.
		mSwipeRefresh.setRefreshing(false);
	}

	public String[] getSections() {
		// For the 28-character mSections this yields {"☆", "#", "A", …, "Z"}, one entry per index
		// bar section.
		final String[] array = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			array[i] = String.valueOf(mSections.charAt(i));
		}
		return array;
	}

	@Override
	protected boolean shouldRegisterListChangedReceiver() {
		return true;
	}

	@Override
	protected IntentFilter getListChangedIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// Same action string that onListChange checks before reading its extras.
		intentFilter.addAction("com.ralleria.app.FORM_USER");
		return intentFilter;
	}

	@Override
	protected void onListChange(Context context, Intent intent) {
		if ("com.ralleria.app.FORM_USER".equals(intent.getAction())) {
			final int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
			final int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
			// Only broadcasts whose BUNDLE_KEY_FORM_WHAT is 0 are handled, and that includes a
			// missing extra. Types 1 to 3 reload the list and other types are ignored: what=0 with
			// type=2 refreshes, while what=1 returns at once.
			if (msg_what != 0)
				return;
			switch (msg_type) {
			case 1:
			case 2:
			case 3:
				refresh();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause under the same FORM_SCREEN name, so each
		// visible period is counted once.
		MobclickAgent.onPageStart(FORM_SCREEN); // 统计页面
		MobclickAgent.onResume(getActivity()); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FORM_SCREEN);
		MobclickAgent.onPause(getActivity());
	}
}
