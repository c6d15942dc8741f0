/*
 * Shows a paged list of activity entries from the server, opens the matching detail screen when
 * one is tapped and marks it read on the server. sendRequestData and parseList are the hooks this
 * fragment gives BaseRecycleViewFragment to fetch and decode a page. Responses arrive on the
 * inherited mHandler. A tap routes by the entry's class name and then calls readActive; a long
 * press offers the same read action from a dialog. readActive hands the row position to
 * UpdateResponseHandler, which updates that adapter row only when the server reports success.
 * Lifecycle hooks stop adapter playback and pair analytics page start and end calls.
 */
package com.ralleria.app.activity.active.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.ralleria.app.R;
import com.ralleria.app.activity.active.adapter.ActiveAdapter;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.list.ActiveViewList;
import com.ralleria.app.model.entity.view.ActiveView;
import com.ralleria.app.path.AnnouncementPath;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.CommunityPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.LeavePath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.MemorandumPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.path.SigninPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.ui.dialog.DialogHelper;
import com.umeng.analytics.MobclickAgent;

public class ActiveListFragment extends BaseRecycleViewFragment<ActiveViewList, ActiveView> {

    protected static final String TAG = ActiveListFragment.class.getSimpleName();
    /**
     * Prefix returned by getCacheKeyPrefix, keeping this list's cached pages apart from other
     * lists.
     */
    private static final String CACHE_KEY_PREFIX = "active_list_";
    /**
     * Page name shared by the onResume and onPause analytics calls, so each start has a matching
     * end.
     */
    private static final String FORM_SCREEN = "active_list_screen";

    @Override
    protected RecycleBaseAdapter<ActiveView> getListAdapter() {
        return new ActiveAdapter(getActivity());
    }

    @Override
    protected boolean isNeedListDivider() {
        return false;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected ActiveViewList parseList(String jsonStr) throws Exception {
        return ActiveViewList.parse(jsonStr);
    }

    @Override
    protected void sendRequestData() {
        // Page requests use the inherited dataType, mCurrentPage and keyId fields, and the reply
        // goes to mHandler.
        OtherApi.getActiveList(dataType, mCurrentPage, keyId, mHandler);
    }

    @Override
    protected void onItemClick(View view, int position) {
        final ActiveView entity = mAdapter.getItem(position);
        // The adapter may have no entry at this position, so a null item ends the click with no
        // navigation and no read request.
        if (entity == null) {
            return;
        }

        // Routing is an exact, case-sensitive match on getClassName. An unknown class name opens
        // nothing, but the entry is still marked read below. Each branch passes the target id and
        // the tapped view's location from getViewLocation.
        if ("Client".equals(entity.getClassName())) {
            ClientPath.showClientTable(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Linkman".equals(entity.getClassName())) {
            LinkmanPath.showLinkmanDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Reservation".equals(entity.getClassName())) {
            ReservationPath.showReservationDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Negotiation".equals(entity.getClassName())) {
            NegotiationPath.showNegotiationDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Business".equals(entity.getClassName())) {
            BusinessPath.showBusinessTable(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Contract".equals(entity.getClassName())) {
            ContractPath.showContractTable(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("ProceedsPlan".equals(entity.getClassName())) {
            ProceedsPlanPath.showProceedsPlanDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Community".equals(entity.getClassName())) {
            CommunityPath.showCommunity(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Announcement".equals(entity.getClassName())) {
            AnnouncementPath.showAnnouncementDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Memorandum".equals(entity.getClassName())) {
            MemorandumPath.showMemorandumDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Signin".equals(entity.getClassName())) {
            SigninPath.showSigninDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        } else if ("Leave".equals(entity.getClassName())) {
            LeavePath.showLeaveDetail(getActivity(), entity.getTargetId(), getViewLocation(view));
        }


        // Runs after any navigation, whether or not a branch matched.
        readActive(position);
    }

    @Override
    protected boolean onItemLongClick(View view, final int position) {
        // Dialog with one item, so index 0 is the only choice that marks the entry read; any pick
        // dismisses the dialog first.
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        String[] items = new String[]{getString(R.string.read)};
        dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                dialog.dismiss();
                if (pos == 0) {
                    readActive(position);
                }
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Sends a request only for an existing entry whose isRead is 0, so already-read rows cause no
     * network call. The position is passed as the handler's first extra argument so the reply can
     * update that row.
     */
    private void readActive(int position){
        // 调用接口设置已读
        ActiveView active = mAdapter.getItem(position);
        if (active != null && active.getIsRead() == 0)
        OtherApi.readActive(active.getId(), new UpdateResponseHandler(getActivity().getMainLooper(),position));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback held by ActiveAdapter when the fragment stops; other adapter types are
        // left alone.
        if (mAdapter != null && mAdapter instanceof ActiveAdapter) {
            ((ActiveAdapter) mAdapter).stopPlay();
        }
    }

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




    /**
     * Handles the mark-read reply, using the main Looper given in readActive.
     */
    class UpdateResponseHandler extends OperationResponseHandler {

        public UpdateResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int statusCode, String responseString, Object[] args) throws Exception {
            // args[0] is the row position passed to the constructor in readActive.
            final int position =(Integer) args[0];
            Result res = Result.parse(responseString);
            // Only an OK result changes the row; any other result is routed to onFailure with code
            // 100 and the server's message.
            if (res.OK()) {
                if (mAdapter instanceof ActiveAdapter) {
                    ((ActiveAdapter) mAdapter).readActive(position);
                }
            } else {
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        /**
         * Empty, so a failed request leaves the row shown as unread.
         */
        @Override
        public void onFailure(int statusCode, String errorMessage, Object[] args) {
        }
    }
}
