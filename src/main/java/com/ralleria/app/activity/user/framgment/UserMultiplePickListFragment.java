/*
 * Shows a searchable, letter-indexed user list in which several users can be checked and then
 * confirmed with a menu item, returning them to the calling activity. An optional list of ids from
 * the arguments goes to the adapter when it is created. The confirm item returns the adapter's
 * getSelectedUserList result under BUNDLE_KEY_RESULT. initViews sets up search, pull-to-refresh,
 * index bar and sticky headers, loading data only for a newly created adapter. onDestroyView saves
 * the error layout's state and message so the next initViews can restore them.
 */
package com.ralleria.app.activity.user.framgment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.MySwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selvivio.customwidget.toolview.SearchToolView;
import com.ralleria.app.R;
import com.ralleria.app.activity.user.adapter.UserPickAdapter;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.base.v2.BaseEntityListFragment;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.ui.IndexBar.IndexBar;
import com.ralleria.app.ui.stickyheader.BigramHeaderAdapter;
import com.ralleria.app.ui.stickyheader.OnHeaderClickListener;
import com.ralleria.app.ui.stickyheader.StickyHeadersBuilder;
import com.ralleria.app.ui.stickyheader.StickyHeadersItemDecoration;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 员工多选列表
 * 
 */
public class UserMultiplePickListFragment
		extends
		BaseEntityListFragment<UserViewList, UserView, UserPickAdapter, RecyclerView>
		implements UserPickAdapter.OnCheckItemClickListener, OnHeaderClickListener {

	protected static final String TAG = "UserMultiplePickListFragment";// log tag
	private static final String FORM_SCREEN = "user_list_multipick_screen";// 友盟统计标识

	/** intent data */
	public static final String BUNDLE_KEY_SEARCHHINTTEXT = "BUNDLE_KEY_SEARCHHINTTEXT";
	/**
	 * Optional ArrayList of id strings read in initCustomArguments and passed to the
	 * UserPickAdapter constructor.
	 */
	public static final String BUNDLE_KEY_IDLIST = "BUNDLE_KEY_IDLIST";
	/**
	 * Extra under which the confirm item returns mAdapter.getSelectedUserList() to the calling
	 * activity.
	 */
	public static final String BUNDLE_KEY_RESULT = "BUNDLE_KEY_RESULT";
	private static final String CACHE_KEY_PREFIX = "user_list_pick_";
	/**
	 * 27 labels, "#" then A to Z; the same text is passed to UserPickAdapter so index bar
	 * positions line up with its sections.
	 */
	private static final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	// 索引块按键
	private static final char[] mSections_char = { '#', 'A', 'B', 'C', 'D',
			'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
			'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private String searchHintText;
	/**
	 * Stays null when the arguments lack BUNDLE_KEY_IDLIST, and in that case it reaches the
	 * adapter as null.
	 */
	private ArrayList<String> idList;
	private LinearLayoutManager mLayoutManager;
	private StickyHeadersItemDecoration top;

	private TextView mPreviewText;// 索引块显示
	private IndexBar mIndexBar;// 索引块
	private SearchToolView mTbarSearch;// 搜索
	private MySwipeRefreshLayout mSwipeRefresh;// 刷新

	/**
	 * Saved in onDestroyView and reapplied at the end of initViews, but only when it is non-empty.
	 */
	private String mStoreEmptyMessage;

	@Override
	protected void initCustomArguments(Bundle args) {
		super.initCustomArguments(args);
		if (args.containsKey(BUNDLE_KEY_SEARCHHINTTEXT)) {
			searchHintText = args.getString(BUNDLE_KEY_SEARCHHINTTEXT);
		}

		if (args.containsKey(BUNDLE_KEY_IDLIST)) {
			idList = args.getStringArrayList(BUNDLE_KEY_IDLIST);
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.v3_fragment_pick_listview_index;
	}

	/**
	 * Stores the error layout state so it can be restored when the view is
	 * recreated.
	 */
	@Override
	public void onDestroyView() {
		// Both values are read before super.onDestroyView runs, while mErrorLayout still belongs
		// to the old view.
		mStoreEmptyState = mErrorLayout.getErrorState();
		mStoreEmptyMessage = mErrorLayout.getMessage();
		super.onDestroyView();
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		
		// Required for onCreateOptionsMenu to be called, which is what adds the confirm item.
		setHasOptionsMenu(true);

		mTbarSearch = (SearchToolView) view.findViewById(R.id.toolbar_search);
		if (StringUtils.isNotEmpty(property)) {
			mTbarSearch.setVisibility(View.VISIBLE);
			initSearchBar();
		} else {
			mTbarSearch.setVisibility(View.GONE);
		}

		mSwipeRefresh = (MySwipeRefreshLayout) view
				.findViewById(R.id.srl_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.main_blue,
				R.color.main_gray, R.color.main_black, R.color.main_purple);
		mSwipeRefresh
				.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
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

		// An adapter kept from an earlier view is reattached with its data and selection instead
		// of reloading; a new adapter loads only when requestDataIfViewCreated allows it.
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

		// Must run after mAdapter is assigned, since the header adapter is built from mAdapter's
		// data list.
		top = new StickyHeadersBuilder()
				.setAdapter(mAdapter)
				.setRecyclerView(mListView)
				.setStickyHeadersAdapter(
						new BigramHeaderAdapter(mSections_char, mAdapter
								.getData())).setOnHeaderClickListener(this)
				.build();
		mListView.addItemDecoration(top);

		mIndexBar.setIndexBarFilter(new IndexBar.IIndexBarFilter() {

			@Override
			public void filterList(float sideIndex, int position, String str) {
				// str 为空时隐藏索引预览
				if (str != null) {

					// position indexes getSections, so touching "#" (index 0) scrolls to
					// getPositionForSection(0).
					mPreviewText.setVisibility(View.VISIBLE);

					mPreviewText.setText(str);

					((RecyclerView) mListView).scrollToPosition(mAdapter
							.getPositionForSection(position));
				} else {
					mPreviewText.setVisibility(View.GONE);
				}
			}
		});

		// recover error state
		if (mStoreEmptyState != -1) {
			// -1 means no state was saved; otherwise the saved type overrides the one set above.
			mErrorLayout.setErrorType(mStoreEmptyState);
		}
		// The message is restored separately, so a saved state can come back with or without its
		// own text.
		if (!TextUtils.isEmpty(mStoreEmptyMessage)) {
			mErrorLayout.setErrorMessage(mStoreEmptyMessage);
		}

	}

	protected void initSearchBar() {
		mTbarSearch
				.setHintText(StringUtils.isNotEmpty(searchHintText) ? searchHintText
						: getString(R.string.hint_search));
		mTbarSearch
				.setOnTextClearListener(new SearchToolView.OnTextClearListener() {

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
				// The button and the keyboard action both set keyword and then refresh.
				keyword = mTbarSearch.getSearchTextValue();
				refresh();
			}
		});

		mTbarSearch
				.setOnSearchActionListener(new SearchToolView.OnSearchActionListener() {
					@Override
					public void search(View view, String key) {
						keyword = key;
						refresh();
					}
				});
	}

	@Override
	protected UserPickAdapter getListAdapter() {
		// Only called when no adapter exists, so idList is handed over once for each adapter; a
		// reattached adapter keeps the ids it was created with.
		UserPickAdapter adapter = new UserPickAdapter(getActivity(),
				"#ABCDEFGHIJKLMNOPQRSTUVWXYZ", idList);
		adapter.setOnCheckItemClickListener(this);
		return adapter;
	}

	@Override
	public void onHeaderClick(View header, long headerId) {
	}

	/**
	 * Empty; the selection is collected from the adapter through getSelectedUserList only when the
	 * confirm item is pressed.
	 */
	@Override
	public void onCheckItemClick(int position, UserView view, boolean isChecked,
			long checkNum) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.form_sure_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The confirm item returns the selected users and finishes the activity. Any other item
		// goes to the default handling, and that result is returned.
		switch (item.getItemId()) {
		case R.id.main_menu_sure:
			// 确定
			Intent intent = new Intent();
			intent.putExtra(BUNDLE_KEY_RESULT, mAdapter.getSelectedUserList());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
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
		// Requests getUserList, whereas the single list requests the friend list, using the
		// current dataType, keyId, property and keyword; the result arrives through mHandler.
		UserApi.getUserList(dataType, 0, keyId, property, keyword, mHandler);
	}

	@Override
	public void executeOnLoadFinish() {
		super.executeOnLoadFinish();
		// Stops the pull-to-refresh spinner once a load finishes, whatever started it.
		mSwipeRefresh.setRefreshing(false);
	}

	public String[] getSections() {
		// Yields 27 strings, "#" then "A" to "Z", one for each index bar section.
		final String[] array = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			array[i] = String.valueOf(mSections.charAt(i));
		}
		return array;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause under the same FORM_SCREEN name, keeping this screen's
		// analytics apart from the single list's.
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
