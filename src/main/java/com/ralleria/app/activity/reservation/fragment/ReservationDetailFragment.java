/*
 * Shows one reservation record with its comment thread, as hooks of BaseDetailCommentFragment:
 * sendRequestData asks ReservationApi for the record by keyId, parseData turns the reply into the
 * shared entity, and fillUI binds that entity to the header and the ReadView rows. Taps on the
 * client, negotiation, linkman and resume rows open related screens or a send-message dialog. The
 * options menu offers edit and a popup with complete and cancel, each allowed only while the form
 * state is in FORMSTATE_ENABLE. Cancel posts an operation through MethodResponseHandler, which on
 * success broadcasts a reservation form change and closes the activity; onDetailChange listens for
 * that same broadcast and refreshes when it targets this keyId.
 */
package com.ralleria.app.activity.reservation.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.activity.common.view.InputAlertDialog;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ReservationApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Reservation;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class ReservationDetailFragment extends BaseDetailCommentFragment<Reservation> {

    protected static final String TAG = ReservationDetailFragment.class.getSimpleName();
    /**
     * Prefix handed to the base class through getCacheKeyPrefix.
     */
    private static final String NEWS_CACHE_KEY = "reservation_";
    /**
     * Analytics page name; onResume starts it and onPause ends it, so the two calls must stay
     * paired.
     */
    private static final String FORM_SCREEN = "reservation_detail_screen";

    /**
     * Form states in which edit, complete and cancel are allowed; all three are checked with
     * ArrayUtils.contains, and today only the normal state passes.
     */
    public final static EnumManage.ReservationEnum[] FORMSTATE_ENABLE = new EnumManage.ReservationEnum[]{
            EnumManage.ReservationEnum.normal
    };

    public static final String BUNDLE_KEY_DISPLAY_SENDMESSAGE = "BUNDLE_KEY_DISPLAY_SENDMESSAGE";
    /**
     * Stays false unless the arguments carry BUNDLE_KEY_DISPLAY_SENDMESSAGE; when true, fillUI
     * opens the send-message dialog each time it runs.
     */
    private boolean isSendMessage;

    private TextView mTvTitle;

    private ImageView mIvCreaterFace;
    private TextView mTvCreater;
    private TextView mTvTime;

    private ReadView mRdvReservationResume;
    private ReadView mRdvReservationClient;
    private ReadView mRdvReservationNegotiation;
    private ReadView mRdvReservationFormState;
    private ReadView mRdvReservationSubject;
    private ReadView mRdvReservationWay;
    private ReadView mRdvReservationPreTime;
    private ReadView mRdvReservationEndTime;
    private ReadView mRdvReservationContent;
    private ReadView mRdvReservationLinkman;
    private ReadView mRdvReservationVisitMan;

    private ListPopupWindow mMoreMenuWindow;
    private MoreMenuAdapter mMoreMenuAdapter;

    /**
     * Type string handed to the base fragment for this record kind.
     */
    @Override
    protected String getTargetClass() {
        return "reservation";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_reservation_detail;
    }

    @Override
    protected void initCustomArguments(Bundle b) {
        super.initCustomArguments(b);
        // The key check leaves the field false when the caller gave no such argument.
        if (b.containsKey(BUNDLE_KEY_DISPLAY_SENDMESSAGE)) {
            isSendMessage = b.getBoolean(BUNDLE_KEY_DISPLAY_SENDMESSAGE, false);
        }
    }

    /**
     * Only four rows get this fragment as their click listener, and those are exactly the cases
     * handled in onClick; the other rows are read-only.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvCreater = (TextView) view.findViewById(R.id.tv_creater);
        mIvCreaterFace = (ImageView) view.findViewById(R.id.tv_creater_face);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);

        mRdvReservationResume = (ReadView) view.findViewById(R.id.read_reservation_resume);
        mRdvReservationClient = ((ReadView) view.findViewById(R.id.read_reservation_client));
        mRdvReservationNegotiation = (ReadView) view.findViewById(R.id.read_reservation_negotiation);
        mRdvReservationFormState = ((ReadView) view.findViewById(R.id.read_reservation_formstate));
        mRdvReservationSubject = (ReadView) view.findViewById(R.id.read_reservation_subject);
        mRdvReservationWay = (ReadView) view.findViewById(R.id.read_reservation_way);
        mRdvReservationPreTime = (ReadView) view.findViewById(R.id.read_reservation_pretime);
        mRdvReservationEndTime = ((ReadView) view.findViewById(R.id.read_reservation_endtime));
        mRdvReservationContent = (ReadView) view.findViewById(R.id.read_reservation_content);
        mRdvReservationLinkman = ((ReadView) view.findViewById(R.id.read_reservation_linkman));
        mRdvReservationVisitMan = (ReadView) view.findViewById(R.id.read_reservation_visitman);

        mRdvReservationResume.setOnClickListener(this);
        mRdvReservationClient.setOnClickListener(this);
        mRdvReservationNegotiation.setOnClickListener(this);
        mRdvReservationLinkman.setOnClickListener(this);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        // keyId and mHandler come from the base class; the handler's reply goes on to parseData.
        ReservationApi.getReservationDetail(keyId, mHandler);
    }

    @Override
    protected Reservation parseData(String responseData) throws Exception {
        return Reservation.parse(responseData);
    }

    /**
     * Every text row is written on each call, with missing values replaced by an empty string, so
     * an absent field clears the row instead of showing null or keeping older text.
     */
    @Override
    protected void fillUI() {
        mTvTitle.setText(entity.getSubject());
        mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
        mTvCreater.setText(entity.getCreaterName());

        // The avatar is fetched only when a URL exists, cropped to a circle, with a placeholder
        // while loading and the default avatar on error; with no URL the image view keeps whatever
        // it already shows.
        if (StringUtils.isNotEmpty(entity.getCreaterFace())) {
            Glide.with(getActivity())
                    .load(entity.getCreaterFace())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_default_avatar)
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CropCircleTransformation(getActivity())})
                    .into(mIvCreaterFace);
        }

        if (entity.getResume() != null) {
            // Builds "<bizer name>[<friendly event time>] <text>" from the latest resume entry;
            // with no resume the row shows a fixed placeholder string.
            mRdvReservationResume.setTextValue(entity.getResume().getBizerName() + "[" + StringUtils.friendly_time(entity.getResume().getEventDate()) + "] " +
                    entity.getResume().getText());
        } else {
            mRdvReservationResume.setTextValue("暂无");
        }
        mRdvReservationClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");

        // The negotiation row is shown only when a negotiation id exists, which matches the guard
        // in onClick that opens it.
        if (StringUtils.isNotEmpty(entity.getNegotiationId())) {
            mRdvReservationNegotiation.setVisibility(View.VISIBLE);
            mRdvReservationNegotiation.setTextValue(StringUtils.isNotEmpty(entity.getNegotiationName()) ? entity.getNegotiationName() : "");
        } else {
            mRdvReservationNegotiation.setVisibility(View.GONE);
        }

        mRdvReservationFormState.setTextValue(StringUtils.isNotEmpty(entity.getFormStateName()) ? entity.getFormStateName() : "");
        mRdvReservationSubject.setTextValue(StringUtils.isNotEmpty(entity.getSubject()) ? entity.getSubject() : "");
        mRdvReservationWay.setTextValue(StringUtils.isNotEmpty(entity.getWayName()) ? entity.getWayName() : "");
        mRdvReservationPreTime.setTextValue(StringUtils.isNotEmpty(entity.getPerTime()) ? entity.getPerTime() : "");
        mRdvReservationEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ? entity.getEndTime() : "");
        mRdvReservationContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ? entity.getContent() : "");
        // Linkman names are joined with ";" and the right arrow shows only when linkmen exist;
        // INVISIBLE rather than GONE keeps the row's layout width unchanged.
        if (entity.getLinkman() != null) {
            mRdvReservationLinkman.setTextValue(StringUtils.toString(LinkmanEasyView.getNames(entity.getLinkman()), ";"));
            mRdvReservationLinkman.getmIvRightImage().setVisibility(View.VISIBLE);
        } else {
            mRdvReservationLinkman.setTextValue("");
            mRdvReservationLinkman.getmIvRightImage().setVisibility(View.INVISIBLE);
        }
        if (entity.getVisitMan() != null) {
            mRdvReservationVisitMan.setTextValue(StringUtils.toString(UserEasyView.getNames(entity.getVisitMan()), ";"));
        } else {
            mRdvReservationVisitMan.setTextValue("");
        }

        // The toolbar fragment may not exist yet, so the comment count is set only when it does.
        if (mToolBarFragment != null) {
            mToolBarFragment.setCommentCount(entity.getAnswerCount());
        }

        // The planned time string is parsed with the "yyyy-MM-dd HH:mm" pattern, and linkman nick
        // names, mobiles and visitor names are passed as three parallel lists; the linkman row in
        // onClick opens the same dialog.
        if (isSendMessage) {
            UIHelper.showSendReservationMessageDialog(
                    getActivity(),
                    DateUtil.stringToDate(entity.getPerTime(), "yyyy-MM-dd HH:mm"),
                    LinkmanEasyView.getNickNames(entity.getLinkman()),
                    LinkmanEasyView.getMobiles(entity.getLinkman()),
                    UserEasyView.getNames(entity.getVisitMan()));
        }
    }

    @Override
    public void onClick(View v) {
        // Every case checks entity first because a tap can arrive before the record has loaded.
        switch (v.getId()) {
            case R.id.read_reservation_negotiation:
                if ((entity != null) && StringUtils.isNotEmpty(entity.getNegotiationId())) {
                    NegotiationPath.showNegotiationDetail(getActivity(), entity.getNegotiationId(), getViewLocation(v));
                }
                break;
            case R.id.read_reservation_client:
                if (entity != null) {
                    ClientPath.showClientTable(getActivity(), entity.getClientId(), getViewLocation(v));
                }
                break;

            case R.id.read_reservation_linkman:
                if (entity != null) {
                    UIHelper.showSendReservationMessageDialog(
                            getActivity(),
                            DateUtil.stringToDate(entity.getPerTime(), "yyyy-MM-dd HH:mm"),
                            LinkmanEasyView.getNickNames(entity.getLinkman()),
                            LinkmanEasyView.getMobiles(entity.getLinkman()),
                            UserEasyView.getNames(entity.getVisitMan()));
                }
                break;
            case R.id.read_reservation_resume:
                if ((entity != null) && (entity.getResume() != null)) {
                    // Opens the resume list for this reservation's id, anchored at the tapped
                    // view's location.
                    MainPath.showResumeList(getActivity(), 241, entity.getId(), getViewLocation(v));
                }
                break;
        }
    }


    /**
     * Needs a loaded entity, which each caller checks first. The wait dialog shown here is hidden
     * by MethodResponseHandler on both success and failure, and oper is passed as the handler's
     * only extra argument so it arrives as args[0].
     */
    private void method(String oper, String reasonText) {
        showWaitDialog();
        ReservationApi.methodReservation(entity.getId(), oper, reasonText,
                new MethodResponseHandler(getActivity().getMainLooper(), oper));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_reservation_menu, menu);
    }

    /**
     * Edit opens the update form only in an enabled form state, otherwise it toasts the current
     * state name; more anchors the popup to the menu item's own view; any other item goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case R.id.main_menu_edit:
                if (entity != null) {
                    if (ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
                        ReservationPath.showReservationInputUpdate(getActivity(), keyId);
                    } else {
                        AppContext.showToast(getResources().getString(R.string.edit_fail_formstate, entity.getFormStateName()));
                    }
                }
                res = true;
                break;
            case R.id.main_menu_more:
                showMenuMore(getActivity().findViewById(R.id.main_menu_more));
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Any open popup is dismissed before a new one is built, so at most one is showing; the window
     * is rebuilt on every call while the adapter is created once and reused.
     */
    public void showMenuMore(View v) {
        if (mMoreMenuWindow != null) {
            mMoreMenuWindow.dismiss();
            mMoreMenuWindow = null;
        }
        mMoreMenuWindow = new ListPopupWindow(getActivity());
        if (mMoreMenuAdapter == null) {
            mMoreMenuAdapter = new MoreMenuAdapter();
        }
        mMoreMenuWindow.setModal(true);
        mMoreMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
        mMoreMenuWindow.setAdapter(mMoreMenuAdapter);
        mMoreMenuWindow.setOnItemClickListener(mMoreMenuAdapterOnItemClickListener);
        mMoreMenuWindow.setAnchorView(v);
        mMoreMenuWindow.show();
    }

    /**
     * Positions follow the adapter's row order, 0 for complete and 1 for cancel; whatever was
     * chosen, the popup is dismissed and cleared at the end.
     */
    private AdapterView.OnItemClickListener mMoreMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // 完成
                    if (entity != null) {
                        if (ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
                            // Complete opens a new negotiation form linked to this reservation's
                            // id; the stored negotiation source name is turned into the enum with
                            // valueOf, and an empty name falls back to business.
                            NegotiationPath.showNegotiationInputNew(getActivity(), "", entity.getId(), StringUtils.isNotEmpty(entity.getNegotiationFrom()) ? EnumManage.NegotiationFrom.valueOf(entity.getNegotiationFrom()) : EnumManage.NegotiationFrom.business);
                        } else {
                            AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getFormStateName()));
                        }
                    }
                    break;
                case 1:
                    // 取消
                    if (entity != null) {
                        if (ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
                            // Cancel first asks for a reason; the text is read only when the user
                            // confirms, then sent with the "cancel" operation.
                            final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "取消原因", "请输入取消原因");
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int id) {
                                    String text = dialog.getContentText();
                                    method("cancel", text);
                                    dialog2.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getFormStateName()));
                        }
                    }
                    break;

            }
            // Clearing the field lets the next showMenuMore call skip dismissing a window that is
            // already gone.
            if (mMoreMenuWindow != null) {
                mMoreMenuWindow.dismiss();
                mMoreMenuWindow = null;
            }
        }
    };

    /**
     * A fixed two-row menu; getItem and getItemId return nothing useful, so the click listener
     * must go by position alone.
     */
    private static class MoreMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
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
            // A recycled row is reused only when it carries a holder; otherwise a new row is
            // inflated and the holder is stored in its tag.
            if (convertView != null && convertView.getTag() != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            // Stays 0 for any position beyond the two known rows, and in that case no icon is set.
            int imageResId = 0;
            switch (position) {
                case 0:
                    vh.mTvTextName.setText(R.string.main_menu_reservation_complete);
                    imageResId = R.drawable.actionbar_menu_icn_location;
                    break;
                case 1:
                    vh.mTvTextName.setText(R.string.main_menu_cancel);
                    imageResId = R.drawable.actionbar_menu_icn_delete;
                    break;
            }
            Drawable drawable = null;
            if (imageResId > 0) {
                drawable = AppContext.resources().getDrawable(imageResId);

                // setCompoundDrawables draws with the bounds the drawable already has, so they are
                // set to its minimum size here; without this the icon would not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            vh.mTvTextName.setCompoundDrawables(drawable, null, null, null);
            return convertView;
        }

        /**
         * Caches the name view so recycled rows skip findViewById.
         */
        private static class ViewHolder {

            public TextView mTvTextName;

            public ViewHolder(View view) {
                mTvTextName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }

    @Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // Adds the reservation form-change action to the base filter so onDetailChange receives
        // it.
        IntentFilter filter = super.getDetailChangedIntentFilter();
        filter.addAction("com.ralleria.app.FORM_RESERVATION");
        return filter;
    }

    /**
     * Refreshes only for what 3 and type 2, the same pair MethodResponseHandler broadcasts on
     * success, and only when the broadcast key id equals this fragment's keyId.
     */
    @Override
    protected void onDetailChange(Context context, Intent intent) {
        super.onDetailChange(context, intent);
        if ("com.ralleria.app.FORM_RESERVATION".equals(intent.getAction())) {
            //接收信息
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
            if (msg_what == 3) {
                switch (msg_type) {
                    case 2:
                        if (msg_keyId.equals(keyId)) {
                            refresh();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟接入
        MobclickAgent.onPageStart(FORM_SCREEN);
        // Session tracking for the hosting activity, paired with onPause below.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟接入
        MobclickAgent.onPageEnd(FORM_SCREEN);
        // Ends the page and session tracking that onResume started.
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Runs its callbacks on the main looper passed in by method, so the dialog and toast calls
     * here touch the UI from the main thread.
     */
    class MethodResponseHandler extends OperationResponseHandler {

        public MethodResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int statusCode, String responseString, Object[] args) throws Exception {
            // Hidden first so the wait dialog closes whatever the outcome.
            hideWaitDialog();
            String oper = (String) args[0];
            com.ralleria.app.model.Result res = com.ralleria.app.model.Result.parse(responseString);
            // On success: a short toast, a form-change broadcast with what 3 and type 2, then the
            // activity finishes. A result that is not OK is sent to onFailure with code 100 so the
            // server's message is shown.
            if (res.OK()) {
                AppContext.showToastShort(R.string.operation_publish_success);
                UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_RESERVATION",
                        3, 2, res.getErrorMessage());
                if (oper.equals("cancel")) {

                }
                getActivity().finish();
            } else {
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int errorCode, String message, Object[] args) {
            hideWaitDialog();
            AppContext.showToast(errorCode == 100 ? message :
                    getString(R.string.operation_publish_fail));
        }
    }
}
