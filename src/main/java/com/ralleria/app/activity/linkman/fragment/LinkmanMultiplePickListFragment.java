/*
 * Shows a contact list in a RecyclerView where the user ticks several entries and hands them back
 * to the calling activity. initCustomArguments reads the optional search hint and pre-selected id
 * list before initViews builds the adapter, index bar and sticky headers from one shared set of
 * section letters. sendRequestData asks LinkmanApi for contacts filtered by keyword, parseList
 * turns the JSON into a LinkmanViewList, and executeOnLoadFinish stops the refresh spinner. The
 * confirm menu item returns the adapter's selection as the activity result, and a FORM_LINKMAN
 * broadcast reloads the list.
 */
package com.ralleria.app.activity.linkman.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivio.customwidget.toolview.SearchToolView;
import com.ralleria.app.R;
import com.ralleria.app.activity.linkman.adapter.LinkmanPickAdapter;
import com.ralleria.app.api.remote.LinkmanApi;
import com.ralleria.app.base.v2.BaseEntityListFragment;
import com.ralleria.app.model.entity.list.LinkmanViewList;
import com.ralleria.app.model.entity.view.LinkmanView;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.ui.IndexBar.IndexBar;
import com.ralleria.app.ui.stickyheader.BigramHeaderAdapter;
import com.ralleria.app.ui.stickyheader.OnHeaderClickListener;
import com.ralleria.app.ui.stickyheader.StickyHeadersBuilder;
import com.ralleria.app.ui.stickyheader.StickyHeadersItemDecoration;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 *
 * (联系人:多选通讯录列表)
 *
 */
@SuppressWarnings("deprecation")
public class LinkmanMultiplePickListFragment extends BaseEntityListFragment<LinkmanViewList, LinkmanView, LinkmanPickAdapter, RecyclerView> implements LinkmanPickAdapter.OnCheckItemClickListener, OnHeaderClickListener {
    /**
     * Key under which onOptionsItemSelected puts the adapter's selected contacts in the result
     * intent.
     */
    public static final String BUNDLE_KEY_RESULT = "BUNDLE_KEY_RESULT";
    public static final String BUNDLE_KEY_SEARCHHINTTEXT = "BUNDLE_KEY_SEARCHHINTTEXT";
    /**
     * Key for the ids of already chosen contacts; the list is handed unchanged to the adapter.
     */
    public static final String BUNDLE_KEY_IDLIST = "BUNDLE_KEY_IDLIST";
    protected static final String TAG = "LinkmanMultiplePickListFragment";
    private static final String CACHE_KEY_PREFIX = "linkman_list_pick_";
    private static final String FORM_SCREEN = "linkman_list_multipick_screen";

    /**
     * The string and the char array hold the same 27 characters in the same order; the string
     * feeds the index bar and the adapter, the array feeds the sticky header adapter, so a change
     * to one must be made to both.
     */
    private static final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final char[] mSections_char = {'#','A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private View mTbarButton;
    private ImageView mTbarButtonImage;
    private TextView mTbarButtonText;
    private SearchToolView mTbarSearch;
    private MySwipeRefreshLayout mSwipeRefresh;
    private LinearLayoutManager mLayoutManager;
    /**
     * Sticky header decoration, built only after mAdapter exists because it is created from the
     * adapter and its data.
     */
    private StickyHeadersItemDecoration top;
    /**快速定位Bar**/
    private IndexBar mIndexBar;
    private TextView mPreviewText;
    /**
     * Saved in onDestroyView and shown again at the end of initViews, so a recreated view keeps
     * the previous error message.
     */
    private String mStoreEmptyMessage;

    /**搜索提示**/
    private String searchHintText;

    /**已选联系人列表**/
    private ArrayList<String> idList;

    @Override
    protected void initCustomArguments(Bundle args) {
        super.initCustomArguments(args);

        // Keys that are missing leave the fields at their previous values.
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

    @Override
    public void onDestroyView() {
        // Error state and message are read before super.onDestroyView runs, so the next initViews
        // can restore them.
        mStoreEmptyState = mErrorLayout.getErrorState();
        mStoreEmptyMessage = mErrorLayout.getMessage();
        super.onDestroyView();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setHasOptionsMenu(true);

        // ToolBar Search
        mTbarSearch = (SearchToolView) view.findViewById(R.id.toolbar_search);
        // The search bar is shown and wired only when property is non-empty; otherwise keyword is
        // never set from the search bar.
        if (StringUtils.isNotEmpty(property)) {
            mTbarSearch.setVisibility(View.VISIBLE);
            initSearchBar();
        } else {
            mTbarSearch.setVisibility(View.GONE);
        }
        // ToolBar Button
        mTbarButton = view.findViewById(R.id.toolbar_button);
        mTbarButtonImage = (ImageView) view.findViewById(R.id.toolbar_button_image);
        mTbarButtonText = (TextView) view.findViewById(R.id.toolbar_button_text);
        // showButtonBar registers this fragment as the click listener, so taps arrive in onClick.
        showButtonBar(R.drawable.actionbar_add_icon, R.string.main_menu_new_linkman);

        // Refresh
        mSwipeRefresh = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.main_blue, R.color.main_gray, R.color.main_black, R.color.main_purple);
        mSwipeRefresh.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // ListView
        mListView = (RecyclerView) view.findViewById(R.id.pick_listview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setHasFixedSize(true);
        mListView.setItemAnimator(new DefaultItemAnimator());

        // IndexBar
        mIndexBar = (IndexBar) view.findViewById(R.id.index_bar);
        mIndexBar.setSections(getSections());
        mPreviewText = (TextView) view.findViewById(R.id.previewText);

        // A surviving adapter means the view is being recreated, so it is reattached without a new
        // request; otherwise a fresh adapter is built and data is requested only if
        // requestDataIfViewCreated allows it.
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

        //Sticky Header
        top = new StickyHeadersBuilder()
                .setAdapter(mAdapter)
                .setRecyclerView(mListView)
                .setStickyHeadersAdapter(new BigramHeaderAdapter(mSections_char, ((LinkmanPickAdapter)mAdapter).getData()))
                .setOnHeaderClickListener(this)
                .build();
        mListView.addItemDecoration(top);

        //IndexListener
        mIndexBar.setIndexBarFilter(new IndexBar.IIndexBarFilter() {
            @Override
            public void filterList(float alphabetTopPositionY, int sectionPosition, String sectionName) {
                // A null sectionName hides the preview; otherwise the letter is shown and the list
                // scrolls to the adapter position the adapter reports for that section index.
                if (sectionName != null) {
                    mPreviewText.setVisibility(View.VISIBLE);
                    mPreviewText.setText(sectionName);
                    ((RecyclerView) mListView).scrollToPosition(((LinkmanPickAdapter) mAdapter).getPositionForSection(sectionPosition));
                } else {
                    mPreviewText.setVisibility(View.GONE);
                }
            }
        });

        // Recover Empty View
        if (mStoreEmptyState != -1) {
            mErrorLayout.setErrorType(mStoreEmptyState);
        }
        if (!TextUtils.isEmpty(mStoreEmptyMessage)) {
            mErrorLayout.setErrorMessage(mStoreEmptyMessage);
        }
    }

    protected void initSearchBar() {
        // Falls back to R.string.hint_search when no hint text was passed in.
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
                // The search button and the keyboard search action both store the text in keyword
                // and call refresh; sendRequestData then sends that keyword.
                keyword = mTbarSearch.getSearchTextValue();
                refresh();
            }
        });
        mTbarSearch.setOnSearchActionListener(new SearchToolView.OnSearchActionListener() {
            @Override
            public void search(View v, String content) {
                keyword = content;
                refresh();
            }
        });
    }

    protected void showButtonBar(int img, int text) {
        // Both resource ids must be positive; otherwise the button keeps its layout visibility and
        // gets no listener.
        if (img > 0 && text > 0) {
            mTbarButton.setVisibility(View.VISIBLE);
            mTbarButtonImage.setImageResource(img);
            mTbarButtonText.setText(text);
            mTbarButton.setOnClickListener(this);
        }
    }

    @Override
    protected LinkmanPickAdapter getListAdapter() {
        // Built with the section string and the pre-selected ids; the check listener is this
        // fragment.
        LinkmanPickAdapter adapter = new LinkmanPickAdapter(mSections, idList);
        adapter.setOnCheckItemClickListener(this);
        return adapter;
    }

    @Override
    public void onHeaderClick(View header, long headerId) {

    }

    @Override
    public void onCheckItemClick(int position, LinkmanView entity, boolean isChecked, long count) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_button:
                // The new-contact screen opens only when keyId is non-empty; any other view id is
                // ignored.
                if (StringUtils.isNotEmpty(keyId)) {
                    LinkmanPath.showLinkmanInputNew(getActivity(), keyId);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.form_sure_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item is handled here and reported as consumed; every other item goes to
        // the base class.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.main_menu_sure:
                Intent intent = new Intent();
                // The adapter's selection goes under BUNDLE_KEY_RESULT, then RESULT_OK is set and
                // the activity finishes, so the caller reads it from its result intent.
                intent.putExtra(BUNDLE_KEY_RESULT, mAdapter.getSelectedLinkmanList());
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected LinkmanViewList parseList(String jsonString)
            throws Exception {
        return LinkmanViewList.parse(jsonString);
    }

    @Override
    protected void sendRequestData() {
        // The second argument is always 0; the current keyword, keyId and property narrow the
        // list, and the response is delivered to mHandler.
        LinkmanApi.getLinkmanList(dataType, 0, keyId, property, keyword, mHandler);
    }

    @Override
    public void executeOnLoadFinish() {
        // After the base handling, the swipe spinner is stopped and mState goes back to 0, the
        // reverse of the 1 set before the first request.
        super.executeOnLoadFinish();
        mSwipeRefresh.setRefreshing(false);
        mState = 0;
    }

    /**
     * Turns each section character into a one-letter string, giving 27 labels "#", "A" … "Z" in
     * the same order as mSections.
     */
    public String[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    protected boolean shouldRegisterListChangedReceiver() {
        // Returning true makes the base class listen for the actions in
        // getListChangedIntentFilter.
        return true;
    }

    @Override
    protected IntentFilter getListChangedIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralleria.app.FORM_LINKMAN");
        return filter;
    }

    @Override
    protected void onListChange(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ralleria.app.FORM_LINKMAN".equals(action)) {
            // Missing extras default to 0, which matches no case below, so such broadcasts cause
            // no refresh.
            int form_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int form_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);

            // Only form_what 2 combined with form_type 1, 2 or 3 reloads the list; for example
            // what 2 with type 4 is ignored.
            if (form_what == 2) {
                switch (form_type) {
                    case 1:
                    case 2:
                    case 3:
                        refresh();
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume are paired with the page end and pause in onPause under the same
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
}
