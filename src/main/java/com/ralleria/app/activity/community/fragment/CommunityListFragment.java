/*
 * Shows a searchable list of community visit records with dividers, fetched page by page through
 * CommunityApi.getCommunityList and parsed into a CommunityViewList. Tapping an item opens its
 * detail only when operateType is 1. The fragment listens for FORM_BUSINESS and FORM_COMMUNITY
 * broadcasts and refreshes only when the broadcast's what and type pair matches this list's
 * dataType.
 */
package com.ralleria.app.activity.community.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ralleria.app.activity.community.adapter.CommunityAdapter;
import com.ralleria.app.api.remote.CommunityApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.CommunityViewList;
import com.ralleria.app.model.entity.view.CommunityView;
import com.ralleria.app.path.CommunityPath;
import com.umeng.analytics.MobclickAgent;

/**
 * 客户拜访列表
 */
public class CommunityListFragment extends BaseRecycleViewFragment<CommunityViewList, CommunityView> {

    protected static final String TAG = "CommunityListFragment";
    private final static String CACHE_KEY_PREFIX = "community_list_";
    private static final String FORM_SCREEN = "community_list_screen";// 窗体统计键值

    @Override
    protected boolean showSearchBar() {
        return true;
    }

    @Override
    protected RecycleBaseAdapter<CommunityView> getListAdapter() {
        return new CommunityAdapter(getActivity());
    }

    @Override
    protected boolean isNeedListDivider() {
        return true;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected CommunityViewList parseList(String content) throws Exception {
        return CommunityViewList.parse(content);
    }

    @Override
    protected void sendRequestData() {
        // dataType, mCurrentPage, property and keyword are inherited fields, so the request uses
        // whatever values they hold at the moment of the call.
        CommunityApi.getCommunityList(dataType, mCurrentPage, property, keyword, mHandler);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item is ignored, and with any operateType other than 1 the tap does nothing.
        CommunityView community = mAdapter.getItem(position);
        if (community != null) {
            switch (operateType) {
                case 1:
                    CommunityPath.showCommunity(getActivity(), community.getId(), getViewLocation(view));
                    break;
            }
        }

    }

    @Override
    protected boolean shouldRegisterListChangedReceiver() {
        return true;
    }

    @Override
    protected IntentFilter getListChangedIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralleria.app.FORM_BUSINESS");
        intentFilter.addAction("com.ralleria.app.FORM_COMMUNITY");
        return intentFilter;
    }

    @Override
    protected void onListChange(Context context, Intent intent) {
        // Missing extras default to 0, which matches no case below, so such a broadcast never
        // triggers a refresh.
        if ("com.ralleria.app.FORM_BUSINESS".equals(intent.getAction()) || "com.ralleria.app.FORM_COMMUNITY".equals(intent.getAction())) {
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);

            switch (msg_what) {
                // What 5 with type 1 refreshes only a list whose dataType is 178; other types fall
                // through the inner switch without effect.
                case 5:
                    switch (msg_type) {
                        case 1:
                            if (dataType == 178) {
                                refresh();
                            }
                    }
                    break;
                // What 8 with type 1, 2 or 3 refreshes only a list whose dataType is 179;
                // CommunityInputFragment sends what 8 with type 1 after a create and type 2 after
                // an update, so a new record reappears here.
                case 8:
                    switch (msg_type) {
                        case 1:
                        case 2:
                        case 3:
                            if (dataType == 179) {
                                refresh();
                            }
                    }
                    break;

            }
        }
    }

    /**
     * 重写这2个方法，在页面切换过程中做特殊处理
     */
    @Override
    public void onResume() {
        super.onResume();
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
