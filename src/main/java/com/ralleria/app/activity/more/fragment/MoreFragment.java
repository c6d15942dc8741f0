/*
 * Builds the "more" menu: a login or logout row, a version row that reports an update check, rows
 * that open settings, feedback, help, about and the version log, and an exit button. On view
 * creation it binds the views, labels the login row from the current session, shows the installed
 * version, and starts an update check whose listener rewrites the version row. A tap on the
 * version row acts on the state that check leaves: still checking, update found, or none. The
 * navigation rows pass the tapped row's location to the path helper, and the update listener is
 * cleared when the view is destroyed.
 */
package com.ralleria.app.activity.more.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selvivio.customwidget.tableview.TableView_2;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreFragment extends BaseFragment {

    private static final String TAG = "MoreFragment";

    private static final String MORE_SCREEN = "MoreScreen";

    /**
     * The view binder fills these package-private fields; they are valid only between onCreateView
     * and onDestroyView.
     */
    @Bind(R.id.m_table_more_login)
    TableView_2 mTableMoreLogin;
    @Bind(R.id.m_table_more_version)
    TableView_2 mTableMoreVersion;

    /**
     * Set only when the check reports an update; null means no update is known.
     */
    private UpdateResponse mUpdateInfo;

    /**
     * True from the start of a check until the listener answers with any status.
     */
    private boolean mIsCheckingUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_more, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {

        // The login row's label follows the session when the view is created and is not refreshed
        // while the view lives.
        if (AppContext.instance().isLogin()) {
            mTableMoreLogin.showTableIconFont(R.string.fa_sign_out);
            mTableMoreLogin.showLeftText(getString(R.string.main_menu_logout));
        } else {
            mTableMoreLogin.showTableIconFont(R.string.fa_sign_in);
            mTableMoreLogin.showLeftText(getString(R.string.main_menu_login));
        }
        mTableMoreVersion.showLeftText_2(getString(R.string.current_version, AppContext.instance().getPackageInfo().versionName));

        //友盟更新
        mIsCheckingUpdate = true;
        // Full packages instead of deltas, no automatic dialog so the version row decides when to
        // show one, and checks on any network.
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                //updateStatus 更新状态值。
                //值为0表示存在更新。
                //值为1表示无更新
                mIsCheckingUpdate = false;
                // Status 0 stores the response and marks the row, and status 1 shows that the
                // installed version is the latest. Any other status only clears the flag, so a
                // later tap gives the no-update toast.
                switch (updateStatus) {
                    case 0: // has update
                        mUpdateInfo = updateInfo;
                        // The answer can arrive after the fragment is detached, when getString
                        // would throw, so the row is touched only while it is added.
                        if (isAdded()) {
                            mTableMoreVersion.showLeftText_2(getString(R.string.found_new_version, updateInfo.version));//存在新版本
                            mTableMoreVersion.showIndicator();
                        }
                        break;
                    case 1: // has no update
                        if (isAdded()) {
                            mTableMoreVersion.showLeftText_2(getString(R.string.newest_version, AppContext.instance().getPackageInfo().versionName));//当前已是最新版本
                        }
                        break;
                }
            }
        });
        // The check runs with the application context; its result comes back through the listener
        // set above.
        UmengUpdateAgent.update(getActivity().getApplicationContext());
    }

    @OnClick(R.id.m_table_more_login)
    void onLoginClick() {
        UIHelper.loginOrLogout(getActivity());
    }

    @OnClick(R.id.m_table_more_setting)
    void onSettingClick(View v){
        // Each navigation handler gives the path helper the tapped row's location from
        // getViewLocation.
        MainPath.showSetting(getActivity(), getViewLocation(v));
    }

    @OnClick(R.id.m_table_more_advise)
    void onAdviseClick(View v){
        MainPath.showFeedBack(getActivity(), getViewLocation(v));
    }

    @OnClick(R.id.m_table_more_help)
    void onHelpClick(View v){
        MainPath.showHelp(getActivity(), getViewLocation(v));
    }

    @OnClick(R.id.m_table_more_about)
    void onAboutClick(View v){
        MainPath.showAbout(getActivity(), getViewLocation(v));
    }

    @OnClick(R.id.m_table_more_log)
    void onLogClick(View v){
        MainPath.showVersionLog(getActivity(), getViewLocation(v));
    }

    @OnClick(R.id.m_table_more_version)
    void onVersionClick(){
        // Checked in order: a tap during the check gives the checking toast, a tap after status 0
        // opens the update dialog with the stored response, and a tap after any other answer gives
        // the no-update toast.
        if (mIsCheckingUpdate) {
            AppContext.showToastShort(R.string.tip_checking_update);
        } else if (mUpdateInfo != null) {
            UmengUpdateAgent.showUpdateDialog(getActivity().getApplicationContext(), mUpdateInfo);
        } else {
            AppContext.showToastShort(R.string.tip_has_not_update);
        }
    }

    @OnClick(R.id.m_btn_more_exit)
    void onExitClick(){
        UIHelper.Exit(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MORE_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MORE_SCREEN);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The update agent holds the listener statically; clearing it keeps answers that arrive
        // after the view is gone from reaching this fragment.
        UmengUpdateAgent.setUpdateListener(null);
    }
}
