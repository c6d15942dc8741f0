/*
 * Shows the full details of one leave request on a detail screen that also carries comments. The
 * base class drives loading: sendRequestData asks LeaveApi for the record with keyId, parseData
 * turns the response into a Leave, and fillUI copies the loaded entity into the header and
 * read-only rows. An options menu item opens a one-row popup that starts a new memorandum tied to
 * this leave. Comment changes and leave-form broadcasts reload the screen when they concern the
 * same keyId, and page analytics run between onResume and onPause.
 */
package com.ralleria.app.activity.leave.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.api.remote.LeaveApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.Leave;
import com.ralleria.app.path.MemorandumPath;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class LeaveDetailFragment extends BaseDetailCommentFragment<Leave> {
    protected static final String TAG = "LeaveDetailFragment";

    /**
     * Returned from getCacheKeyPrefix as this screen's cache key prefix.
     */
    private static final String NEWS_CACHE_KEY = "leave_";

    /**
     * Page name for the analytics start and end calls; both calls use this same string so that
     * they pair up.
     */
    private static final String FORM_SCREEN = "leave_detail_screen";
    private TextView mTvTitle;
    private TextView mTvCreater;
    private TextView mTvTime;
    private ImageView mIvCreaterFace;
    private ReadView mRdvLeaveCategory;
    private ReadView mRdvLeaveContent;
    private ReadView mRdvLeaveStartTime;
    private ReadView mRdvLeaveEndTime;
    private ReadView mRdvLeaveDayNum;
    private ReadView mRdvLeaveFormState;

    /**
     * The popup window is rebuilt on every show, while its adapter is created once and reused.
     */
    private ListPopupWindow mMenuWindow;
    private MenuAdapter mMenuAdapter;

    @Override
    protected String getTargetClass() {
        return "leave";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.v3_fragment_leave_detail;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvCreater = (TextView) view.findViewById(R.id.tv_creater);
        mIvCreaterFace = (ImageView) view.findViewById(R.id.tv_creater_face);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mRdvLeaveCategory = (ReadView) view.findViewById(R.id.read_leave_category);
        mRdvLeaveContent = (ReadView) view.findViewById(R.id.read_leave_content);
        mRdvLeaveStartTime = (ReadView) view.findViewById(R.id.read_leave_starttime);
        mRdvLeaveEndTime = (ReadView) view.findViewById(R.id.read_leave_endtime);
        mRdvLeaveDayNum = (ReadView) view.findViewById(R.id.read_leave_daynum);
        mRdvLeaveFormState = (ReadView) view.findViewById(R.id.read_leave_formstate);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        LeaveApi.getLeaveDetail(keyId, mHandler);
    }

    @Override
    protected Leave parseData(String str) throws Exception {
        return Leave.parse(str);
    }

    @Override
    protected void fillUI() {
        mTvTitle.setText(R.string.actionbar_title_leave);
        // The header uses the saler's name and face. The avatar is loaded only when a face URL
        // exists; otherwise the image view is left untouched.
        mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
        mTvCreater.setText(entity.getSalerName());

        if (StringUtils.isNotEmpty(entity.getSalerFace())) {
            Glide.with(getActivity())
                    .load(entity.getSalerFace())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_default_avatar)
                    .centerCrop()
                    .transform(new CropCircleTransformation(getActivity()))
                    .into(mIvCreaterFace);
        }

        // Empty text fields are written as "" instead of being passed through. The day count goes
        // through String.valueOf, so zero days shows "0".
        mRdvLeaveCategory.setTextValue(StringUtils.isNotEmpty(entity.getCategoryName()) ? entity.getCategoryName() : "");
        mRdvLeaveContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ? entity.getContent() : "");
        mRdvLeaveStartTime.setTextValue(StringUtils.isNotEmpty(entity.getStartTime()) ? entity.getStartTime() : "");
        mRdvLeaveEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ? entity.getEndTime() : "");
        mRdvLeaveDayNum.setTextValue(String.valueOf(entity.getDayNum()));

        // The state row shows the state value, plus " → approver" only while the state is running.
        // Unlike the list row it has no brackets and no check on the approver name.
        String formState = entity.getFormState().value();
        if (EnumManage.LeaveEnum.running.equals(entity.getFormState()))
            formState += " → " + entity.getApproverName();
        mRdvLeaveFormState.setTextValue(formState);


        // The comment count goes to the toolbar only when the base class has a toolbar fragment
        // attached.
        if (mToolBarFragment != null)
            mToolBarFragment.setCommentCount(entity.getAnswerCount());
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.form_add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The new-item action is consumed even before data arrives. The popup opens only once
        // entity exists, because its one entry needs entity.getId(). The anchor is the menu item's
        // view, looked up in the activity.
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case R.id.main_menu_new: {
                if (entity != null)
                    showAddOptionMenu(getActivity().findViewById(R.id.main_menu_new));
                isConsumed = true;
            }
            break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    private void showAddOptionMenu(View anchorView) {
        // Any open popup is dismissed first, so at most one window exists. The modal window takes
        // all input, and a touch outside its content dismisses it.
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
        mMenuWindow = new ListPopupWindow(getActivity());
        if (mMenuAdapter == null) mMenuAdapter = new MenuAdapter();
        mMenuWindow.setModal(true);
        mMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
        mMenuWindow.setAdapter(mMenuAdapter);
        mMenuWindow.setOnItemClickListener(mMenuAdapterOnItemClickListener);
        mMenuWindow.setAnchorView(anchorView);
        mMenuWindow.show();
    }

    /**
     * Position 0 is the only row MenuAdapter offers; it opens memorandum input for this leave's
     * id. After any click the popup is dismissed and dropped, so the next show builds a fresh one.
     */
    private AdapterView.OnItemClickListener mMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    MemorandumPath.showMemorandumInputNew(getActivity(), entity.getId());
                    break;
            }
            if (mMenuWindow != null) {
                mMenuWindow.dismiss();
                mMenuWindow = null;
            }
        }
    };

    @Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // Adds the leave-form action to the base filter, so that onDetailChange also receives
        // leave broadcasts.
        IntentFilter intentFilter = super.getDetailChangedIntentFilter();
        intentFilter.addAction("com.ralleria.app.FORM_LEAVE");
        return intentFilter;
    }

    @Override
    protected void onCommentChanged(String keyId, int what, Comment comment, int type) {
        super.onCommentChanged(keyId, what, comment, type);
        // After the base handling, the detail reloads only when the change concerns this record's
        // keyId, what is 3 and type is 0, and only if an entity was already loaded.
        if (keyId.equals(this.keyId)) {
            if (3 == what && 0 == type) {
                //刷新详情
                if (entity != null)
                    requestData(true);
            }
        }
    }

    @Override
    protected void onDetailChange(Context context, Intent intent) {
        super.onDetailChange(context, intent);

        String action = intent.getAction();
        // Only leave-form broadcasts are examined. Missing int extras default to 0, which never
        // matches what 11 or type 2, so such intents are ignored. A broadcast with what 11, type 2
        // and this keyId calls refresh().
        if ("com.ralleria.app.FORM_LEAVE".equals(action)) {
            int what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            String keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
            if (what == 11) {
                switch (type) {
                    case 2: {
                        if (keyId.equals(this.keyId))
                            refresh();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    //region 统计
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause mark each visible period under FORM_SCREEN,
        // while the activity resume and pause calls track session time.
        MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
        MobclickAgent.onResume(getActivity());          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }

    //endregion

    private static class MenuAdapter extends BaseAdapter {

        /**
         * Supplies the popup's single row. The count is fixed at 1, items carry no data and every
         * id is 0, and getView fills the label and leading icon for position 0.
         */
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are recycled through the view tag; a convert view without a tag is inflated
            // again rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v2_list_cell_popup_menu, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // For any position other than 0 the id stays 0 and no drawable is loaded. Passing null
            // then clears any icon left on a recycled row.
            int iconRedId = 0;
            switch (position) {
                case 0: {
                    vh.mTvTextName.setText(R.string.main_menu_new_memorandum);
                    iconRedId = R.drawable.actionbar_menu_icn_add;
                }
                break;
            }
            Drawable drawable = null;
            // setCompoundDrawables draws nothing unless bounds are already set, so the bounds are
            // sized to the drawable's minimum width and height.
            if (iconRedId > 0) {
                drawable = AppContext.resources().getDrawable(iconRedId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }
            vh.mTvTextName.setCompoundDrawables(drawable, null,
                    null, null);

            return convertView;
        }

        /**
         * Holds the label view, found once for each inflated row.
         */
        private static class ViewHolder {
            public TextView mTvTextName;

            public ViewHolder(View root) {
                mTvTextName = (TextView) root.findViewById(R.id.tv_name);
            }
        }
    }
}
