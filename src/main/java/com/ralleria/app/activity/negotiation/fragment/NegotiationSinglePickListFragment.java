/*
 * Lists negotiations so the user can pick one and return it to the calling activity. initViews
 * binds the list to the pick_listview layout and starts the first load. sendRequestData asks
 * NegotiationApi for linkable negotiations, and parseList builds the result from the JSON reply.
 * The adapter reports row clicks back through onClickListener, which either finishes with the
 * chosen item or warns that it is already linked.
 */
package com.ralleria.app.activity.negotiation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseEntityListFragment;
import com.ralleria.app.activity.negotiation.adapter.NegotiationPickAdapter;
import com.ralleria.app.api.remote.NegotiationApi;
import com.ralleria.app.model.entity.list.NegotiationViewList;
import com.ralleria.app.model.entity.view.NegotiationView;
import com.umeng.analytics.MobclickAgent;

public class NegotiationSinglePickListFragment
        extends
        BaseEntityListFragment<NegotiationViewList, NegotiationView, NegotiationPickAdapter, ListView>
        implements NegotiationPickAdapter.OnItemClickListener {

    protected static final String TAG = "NegotiationSinglePickListFragment";
    private static final String CACHE_KEY_PREFIX = "negotiation_list_pick_";

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_pick_listview;
    }

    /**
     * An adapter that already exists is reattached with error type 4 and no new request is made.
     * Only a freshly built adapter can trigger requestData, and when requestDataIfViewCreated
     * allows it, mState is set to 1 and the error type to 2 first. A stored empty state other than
     * -1 then overrides whichever error type was set.
     */
    @Override
    protected void initViews(View root) {
        super.initViews(root);
        mListView = (ListView) root.findViewById(R.id.pick_listview);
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
            } else
                mErrorLayout.setErrorType(4);
        }
        if (mStoreEmptyState != -1)
            mErrorLayout.setErrorType(mStoreEmptyState);
    }

    @Override
    protected NegotiationPickAdapter getListAdapter() {
        NegotiationPickAdapter mAdapter = new NegotiationPickAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    /**
     * Returns true only when it has put the negotiation in the result under the key
     * "NegotiationView" and finished the activity. An item already picked just shows a short toast
     * saying the negotiation is already linked, and the method returns false.
     */
    @Override
    public boolean onClickListener(int i, NegotiationView negotiation, boolean isPick) {
        boolean flag = false;

        if (!isPick) {
            Intent intent = new Intent();
            intent.putExtra("NegotiationView", negotiation);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            flag = true;
        } else
            AppContext.showToastShort("洽谈已关联！");
        return flag;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected NegotiationViewList parseList(String json) throws Exception {
        return NegotiationViewList.parse(json);
    }

    /**
     * Always requests page 0, not a running page number, and sends empty strings for the two text
     * arguments.
     */
    @Override
    protected void sendRequestData() {
        NegotiationApi.getConnectNegotiationList(dataType, 0, keyId, "", "", mHandler);
    }


    private static final String FORM_SCREEN = "negotiation_list_singlepick_screen";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
