/*
 * Shows one announcement as read-only data. sendRequestData fetches it by keyId, and parseData
 * turns the response into an Announcement. fillUI then writes its fields into a title, a relative
 * time and five ReadView rows. initViews binds the views that fillUI later uses, so it must run
 * first. The lifecycle hooks report the page to analytics, and the fragment opts out of the
 * detail-changed receiver.
 */
package com.ralleria.app.activity.announcement.fragment;

import android.view.View;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.model.entity.Announcement;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class AnnouncementDetailFragment extends BaseDetailFragment<Announcement> {
    /**
     * Prefix returned by getCacheKeyPrefix for this fragment's cached detail data.
     */
    private static final String NEWS_CACHE_KEY = "announcement_";
    private static final String FORM_SCREEN = "announcement_detail_screen";
    protected static final String TAG = AnnouncementDetailFragment.class.getSimpleName();

    private TextView mTvTitle;
    private TextView mTvTime;

    private ReadView mRdvAnnouncementName;
    private ReadView mRdvAnnouncementPreTime;
    private ReadView mRdvAnnouncementEndTime;
    private ReadView mRdvAnnouncementContent;
    private ReadView mRdvAnnouncementRemark;



    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_announcement_detail;
    }

    @Override
    protected void initViews(View view) {
        // Base views are bound first, then this layout's header and row views.
        super.initViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);

        mRdvAnnouncementName=(ReadView)view.findViewById(R.id.read_announcement_name);
        mRdvAnnouncementPreTime=(ReadView)view.findViewById(R.id.read_announcement_pretime);
        mRdvAnnouncementEndTime=(ReadView)view.findViewById(R.id.read_announcement_endtime);
        mRdvAnnouncementContent=(ReadView)view.findViewById(R.id.read_announcement_content);
        mRdvAnnouncementRemark=(ReadView)view.findViewById(R.id.read_announcement_remark);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        OtherApi.getAnnouncementDetail(keyId, mHandler);
    }

    @Override
    protected Announcement parseData(String responseData) throws Exception {
        return Announcement.parse(responseData);
    }

    @Override
    protected void fillUI() {
        // An empty name gives the header a fixed placeholder title rather than a blank one.
        mTvTitle.setText(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "主题");
        // Creation date is formatted by StringUtils.friendly_time.
        mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
        // Empty or missing fields become an empty string, so no row is given null.
        mRdvAnnouncementName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
        // The start-time row is filled from getPerTime.
        mRdvAnnouncementPreTime.setTextValue(StringUtils.isNotEmpty(entity.getPerTime()) ? entity.getPerTime() : "");
        mRdvAnnouncementEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ? entity.getEndTime() : "");
        mRdvAnnouncementContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ? entity.getContent() : "");
        mRdvAnnouncementRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark()) ?entity.getRemark() : "");
    }

    @Override
    protected boolean shouldRegisterDetailChangedReceiver() {
        // Returning false keeps this detail screen from registering the base class's
        // detail-changed receiver.
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd and onPause below under the same page name.
        MobclickAgent.onPageStart(FORM_SCREEN); // 统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
