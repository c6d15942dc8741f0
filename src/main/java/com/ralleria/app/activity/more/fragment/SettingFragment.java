/*
 * Builds the settings screen from its layout. One toggle row mirrors and saves the check-up
 * preference. The fragment is the click listener for the logout row and hands those clicks to
 * UIHelper. Resume and pause report the page to Umeng analytics under a fixed name.
 */
package com.ralleria.app.activity.more.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.selvivio.customwidget.tableview.TableView_2;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置: the app's own setting, whether to look for a new version at start-up (read by
 * AppContext.isCheckUp() when the main screen starts), and logging out.
 */
public class SettingFragment extends BaseFragment {

    private static final String SETTING_SCREEN = "SettingScreen";

    /** Property read by AppContext.isCheckUp(); anything but "false" means on. */
    private static final String PROP_CHECKUP = "perf_checkup";

    private TableView_2 mTableCheckUp;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_setting, container, false);
        mTableCheckUp = (TableView_2) view.findViewById(R.id.setting_table_checkup);

        // The switch stores the choice.
        mTableCheckUp.getTableToggleButton().setChecked(AppContext.instance().isCheckUp());
        // setChecked runs before this listener is attached, so showing the stored value writes
        // nothing back. Swapping the two calls would store the value every time the screen opens.
        mTableCheckUp.getTableToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the text "true" or "false", and under the rule of PROP_CHECKUP only
                // "false" turns the check off.
                AppContext.instance().setProperty(PROP_CHECKUP, String.valueOf(isChecked));
            }
        });

        view.findViewById(R.id.setting_table_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the logout row sends clicks here, and any other id is ignored.
        if (v.getId() == R.id.setting_table_logout) {
            UIHelper.loginOrLogout(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SETTING_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SETTING_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
