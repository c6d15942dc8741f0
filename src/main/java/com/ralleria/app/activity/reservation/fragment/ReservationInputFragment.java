/*
 * Builds, checks and submits the form for creating or editing one reservation. initCustomArguments
 * reads the client, linkman, start date and origin passed in by the caller. initData asks the
 * server for a prefilled record when a client or linkman is known, and sendRequestData loads an
 * existing record by keyId; both pass mHandler, and fillUI copies `entity` into the views and the
 * shared id/name arrays. The linkman and visit-person pickers return through onActivityResult and
 * replace those same arrays. getValue validates the views and builds entityTemp, which submit
 * sends, and PublicReservationResponseHandler reports the outcome and broadcasts a form-changed
 * event.
 */
package com.ralleria.app.activity.reservation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ReservationApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.Reservation;
import com.ralleria.app.model.entity.list.LinkmanViewList;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.LinkmanView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * 功    能： 创建、编辑委派单-输入界面Fragment
 */
public class ReservationInputFragment extends
        BaseInputFragment<Reservation> {
    protected static final String TAG = ReservationInputFragment.class.getSimpleName();

    /**
     * Page name reported to MobclickAgent, started in onResume and ended in onPause.
     */
    private static final String FORM_SCREEN = "reservation_input_screen";
    /**
     * Returned by getCacheKeyPrefix, so cached records of this form are kept apart from other
     * forms.
     */
    private static final String NEWS_CACHE_KEY = "reservation_";
    /**
     * Argument keys read by initCustomArguments; callers must use these constants, since several
     * stored strings differ from the constant names.
     */
    public static final String BUNDLE_KEY_DISPLAY_CLIENTID = "BUNDLE_KEY_DISPLAY_CLIENTID";
    public static final String BUNDLE_KEY_LINKMANID = "BUNDLE_KEY_DISPLAY_LINKMANID";
    public static final String BUNDLE_KEY_DATE = "BUNDLE_KEY_DISPLAY_DATE";
    public static final String BUNDLE_KEY_NEGOTIATIONFROM = "BUNDLE_KEY_DISPLAY_NEGOTIATIONFROM";

    /**
     * Request codes that let onActivityResult tell the linkman picker result from the visit-person
     * picker result.
     */
    private static final int REQUEST_LINKMAN = 10001;
    private static final int REQUEST_USER = 10002;

    private ReadView mRdvReservationClient;
    private ReadView mRdvReservationFormState;
    private ReadView mRdvReservationWay;
    private ReadView mRdvReservationPreTime;
    private ReadView mRdvReservationEndTime;
    private InputView mInvReservationSubject;
    private InputView mInvReservationContent;
    private ReadView mRdvReservationLinkman;
    private ReadView mRdvReservationVisitMan;
    private Button mBtnSave;

    /**
     * Starts as the passed-in client and is overwritten by fillUI with the loaded record's client;
     * getValue and the linkman picker both read it.
     */
    private String clientId;
    private String linkmanId;
    private Date startDate;
    /**
     * Sent to the server only when creating a record (operateType 0), and only if the caller
     * supplied it.
     */
    private EnumManage.NegotiationFrom negotiationFrom;

    private List<LinkmanView> linkmanList;
    /**
     * Parallel id/name arrays for the chosen linkmen, filled either by fillUI or by the linkman
     * picker; getValue submits only the ids.
     */
    private String[] linkmanIds;
    private String[] linkmanNames;

    private List<UserView> userList;
    /**
     * Parallel name/id arrays for the chosen visit persons, filled by fillUI or by the user
     * picker; getValue requires at least one id.
     */
    private String[] userNames;
    private String[] userIds;


    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_reservation_input;
    }

    @Override
    protected void initCustomArguments(Bundle bundle) {
        super.initCustomArguments(bundle);
        // Unlike the other keys this is read without containsKey, so a missing client simply
        // leaves clientId null.
        clientId = bundle.getString(BUNDLE_KEY_DISPLAY_CLIENTID);
        if (bundle.containsKey(BUNDLE_KEY_LINKMANID)) {
            linkmanId = bundle.getString(BUNDLE_KEY_LINKMANID);
        }
        if (bundle.containsKey(BUNDLE_KEY_DATE)) {
            startDate = (Date) bundle.getSerializable(BUNDLE_KEY_DATE);
        }
        if (bundle.containsKey(BUNDLE_KEY_NEGOTIATIONFROM)) {
            negotiationFrom = (EnumManage.NegotiationFrom) bundle.getSerializable(BUNDLE_KEY_NEGOTIATIONFROM);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mRdvReservationClient = (ReadView) view.findViewById(R.id.input_reservation_client);
        mRdvReservationFormState = (ReadView) view.findViewById(R.id.input_reservation_formstate);
        mInvReservationSubject = (InputView) view.findViewById(R.id.input_reservation_subject);
        mRdvReservationWay = (ReadView) view.findViewById(R.id.input_reservation_way);
        mRdvReservationPreTime = (ReadView) view.findViewById(R.id.input_reservation_pretime);
        mRdvReservationEndTime = (ReadView) view.findViewById(R.id.input_reservation_endtime);
        mInvReservationContent = (InputView) view.findViewById(R.id.input_reservation_content);
        mRdvReservationLinkman = (ReadView) view.findViewById(R.id.input_reservation_linkman);
        mRdvReservationVisitMan = (ReadView) view.findViewById(R.id.input_reservation_visitman);

        mBtnSave = (Button) view.findViewById(R.id.btn_save);

        // Client and form state get no listener, so they stay read-only; only these five views and
        // the save button reach onClick.
        mRdvReservationWay.setOnClickListener(this);
        mRdvReservationPreTime.setOnClickListener(this);
        mRdvReservationEndTime.setOnClickListener(this);
        mRdvReservationLinkman.setOnClickListener(this);
        mRdvReservationVisitMan.setOnClickListener(this);

        mBtnSave.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, a null intent or missing extras leave the previous selection
        // untouched.
        if (requestCode == REQUEST_LINKMAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle mBundle = data.getExtras();
                    if (mBundle != null) {
                        // A picker result replaces the whole selection, and the names are shown
                        // joined by ";", so names A and B display as "A;B".
                        LinkmanViewList result = (LinkmanViewList) mBundle.getSerializable("BUNDLE_KEY_RESULT");
                        linkmanList = result.getList();
                        linkmanIds = LinkmanView.getIds(linkmanList);
                        linkmanNames = LinkmanView.getNames(linkmanList);
                        mRdvReservationLinkman.setTextValue(StringUtils.toString(linkmanNames,";"));
                    }
                }
            }
        } else if (requestCode == REQUEST_USER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle mBundle = data.getExtras();
                    if (mBundle != null) {
                        UserViewList result = (UserViewList) mBundle.getSerializable("BUNDLE_KEY_RESULT");
                        userList =result.getList();
                        userIds = UserView.getIds(userList);
                        userNames = UserView.getNames(userList);
                        mRdvReservationVisitMan.setTextValue(StringUtils.toString(userNames,";"));
                    }
                }
            }
        }
    }

    @Override
    protected void initData() {
        // With neither a client nor a linkman the form starts blank, and no prefill request is
        // sent.
        if (StringUtils.isNotEmpty(clientId) || StringUtils.isNotEmpty(linkmanId)) {
            ReservationApi.initReservationDetail(clientId, linkmanId, mHandler);
        }
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        // keyId identifies the record being edited.
        ReservationApi.getReservationDetail(keyId, mHandler);
    }

    @Override
    protected Reservation parseData(String result) throws Exception {
        return Reservation.parse(result);
    }

    @Override
    protected void fillUI() {
        // Taking the client from the record makes the linkman picker and getValue use the client
        // the server returned.
        clientId = entity.getClientId();

        mRdvReservationClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
        mRdvReservationFormState.setTextValue(StringUtils.isNotEmpty(entity.getFormStateName()) ? entity.getFormStateName() : "");
        mRdvReservationWay.clearTextValue();
        // The way view keeps a DictEntry beside its text, and the entry is attached only when both
        // way id and name are non-empty; otherwise it stays null, which getValue rejects as a
        // missing way.
        mRdvReservationWay.setTextValue(StringUtils.isNotEmpty(entity.getWayName()) ? entity.getWayName() : "",
                StringUtils.isNotEmpty(entity.getWayName()) && StringUtils.isNotEmpty(entity.getWayId()) ? new DictEntry(entity.getWayId(), entity.getWayName()) : null);
        mInvReservationSubject.setTextValue(StringUtils.isNotEmpty(entity.getSubject()) ? entity.getSubject() : "");
        mRdvReservationPreTime.setTextValue(StringUtils.isNotEmpty(entity.getPerTime())?entity.getPerTime():"");
        mRdvReservationEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime())?entity.getEndTime():"");
        mInvReservationContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ? entity.getContent() : "");
        // A null list clears the arrays, so a selection left over from an earlier fill is not
        // submitted.
        if (entity.getLinkman() != null) {
            List<LinkmanEasyView> linkmans = entity.getLinkman();
            linkmanIds = LinkmanEasyView.getIds(linkmans);
            linkmanNames = LinkmanEasyView.getNames(linkmans);
            mRdvReservationLinkman.setTextValue(StringUtils.toString(linkmanNames,";"));
        }else{
            linkmanIds = null;
            linkmanNames = null;
            mRdvReservationLinkman.setTextValue("");
        }

        if (entity.getVisitMan() != null) {
            List<UserEasyView> users = entity.getVisitMan();
            userIds = UserEasyView.getIds(users);
            userNames = UserEasyView.getNames(users);
            mRdvReservationVisitMan.setTextValue(StringUtils.toString(userNames,";"));
        }else{
            userIds = null;
            userNames = null;
            mRdvReservationVisitMan.setTextValue("");
        }

        // When creating (operateType 0), a start date passed in by the caller overrides the loaded
        // start time and is shown in the "yyyy-MM-dd HH:mm" pattern that getValue parses back.
        if (operateType == 0 && startDate != null) {
            mRdvReservationPreTime.setTextValue(DateUtil.dateToString(startDate,"yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveData();
                break;
            case R.id.input_reservation_way:
                v.requestFocus();
                // requestDictData fills the tapped view with the chosen dictionary entry, and
                // getValue later reads that entry's id.
                requestDictData(6, (ReadView) v, false);
                break;
            case R.id.input_reservation_pretime:
                v.requestFocus();
                ReadView target = (ReadView)v;
                UIHelper.showTimePickDialog(getActivity(),target.getmTvText(),90,0);
                break;
            case R.id.input_reservation_endtime:
                v.requestFocus();
                target = (ReadView)v;
                // The end-time picker starts from the current end text, or from the start text
                // when no end is set yet, so it opens near the start time.
                String format2 = StringUtils.isNotEmpty(mRdvReservationEndTime.getmTvTextText())?mRdvReservationEndTime.getmTvTextText():mRdvReservationPreTime.getmTvTextText();
                UIHelper.showTimePickDialog(getActivity(),target.getmTvText(),format2,90,0);
                break;
            case R.id.input_reservation_linkman:
                v.requestFocus();
                // The current linkman ids are passed so that the picker shows them as preselected,
                // and the picker lists linkmen for clientId.
                LinkmanPath.showLinkmanMultiplePickListForResult(this, REQUEST_LINKMAN, 17, clientId,
                        StringUtils.toList(linkmanIds), getViewLocation(v));
                break;
            case R.id.input_reservation_visitman:
                v.requestFocus();
                UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER,
                        13,"",StringUtils.toList(userIds), getViewLocation(v));
                break;
        }
    }


    @Override
    protected boolean getValue() {
        String client = clientId;
        String way = "";
        String subject;
        String preTime;
        Date operaDate;
        Date endDate = null;
        String endTime;
        if (StringUtils.isEmpty(client)) {
            AppContext.showToastShort("客户信息不能为空！");
            mRdvReservationClient.getmTvText().requestFocus();
            return false;
        }
        subject = mInvReservationSubject.getmEtTextText();
        if (StringUtils.isEmpty(subject)) {
            AppContext.showToastShort("洽谈主题不能为空！");
            mInvReservationSubject.getmEtText().requestFocus();
            return false;
        }
        preTime = mRdvReservationPreTime.getmTvTextText();
        if (StringUtils.isEmpty(preTime)) {
            AppContext.showToastShort("时间不能为空！");
            return false;
        }

        // The start text is parsed with the minute pattern and is sent in the seconds pattern at
        // the setPerTime call below, so "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd HH:mm:ss".
        operaDate = DateUtil.stringToDate(preTime, "yyyy-MM-dd HH:mm");
        endTime = mRdvReservationEndTime.getmTvTextText();
        if (StringUtils.isNotEmpty(endTime)) {
            endDate = DateUtil.stringToDate(endTime, "yyyy-MM-dd HH:mm");
            // Any TimeDiff result of zero or less is rejected, so the end time is checked only
            // when one was entered.
            if (DateUtil.TimeDiff(endDate, operaDate) <= 0) {
                AppContext.showToastShort("结束时间不能早于开始时间！");
                return false;
            }
        }
        // The way id comes from the DictEntry attached to the view, not from the displayed text,
        // so text alone without an entry counts as empty.
        if (mRdvReservationWay.getTextValue() != null) {
            way = ((DictEntry) mRdvReservationWay.getTextValue()).getId();
        }
        if (StringUtils.isEmpty(way)) {
            AppContext.showToastShort("洽谈方式不能为空！");
            mRdvReservationWay.getmTvText().requestFocus();
            return false;
        }

        entityTemp = new Reservation();
        entityTemp.setClientId(client);
        entityTemp.setWayId(way);
        entityTemp.setPerTime(DateUtil.dateToString(operaDate,"yyyy-MM-dd HH:mm:ss"));
        if(endDate!=null){
            entityTemp.setEndTime(DateUtil.dateToString(endDate,"yyyy-MM-dd HH:mm:ss"));
        }
        entityTemp.setSubject(subject);
        if (StringUtils.isNotEmpty(mInvReservationContent.getmEtTextText())) {
            entityTemp.setContent(mInvReservationContent.getmEtTextText());
        }

        // Linkmen are optional; their ids are joined with ";", so ids a and b are sent as "a;b".
        if (linkmanIds != null && linkmanIds.length > 0) {
            String id = StringUtils.toString(linkmanIds,";");
            entityTemp.setLinkmanIds(id);
        }


        // Visit persons are required, and the check runs after entityTemp has already been partly
        // filled.
        if (userIds != null && userIds.length > 0) {
            String id = StringUtils.toString(userIds,";");
            entityTemp.setVisitmanIds(id);
        }else{
            AppContext.showToastShort("参与人员不能为空！");
            return false;
        }

        // 设置时间戳
        entityTemp.setTimestamp(timestamp);

        // Create (0) adds the origin name, and edit (1) sets the id so the server updates keyId;
        // any other operateType sets neither.
        switch (operateType) {
            case 0:
                if(negotiationFrom!=null){
                    entityTemp.setNegotiationFrom(negotiationFrom.name());
                }

                break;

            case 1:
                entityTemp.setId(keyId);
                break;

        }
        return true;
    }

    @Override
    protected void submit() {
        showWaitDialog();
        // Create and edit both go through createReservation and differ only in whether getValue
        // set an id. The handler is given the main looper and entityTemp.
        ReservationApi.createReservation(entityTemp, new PublicReservationResponseHandler(getActivity().getMainLooper(),
                entityTemp));
    }

    /**
     * Turns the server reply into a toast, a form-changed broadcast and, on success, closing the
     * screen.
     */
    class PublicReservationResponseHandler extends OperationResponseHandler {

        public PublicReservationResponseHandler(Looper looper, Object... params) {
            super(looper, params);
        }

        @Override
        public void onSuccess(int statusCode, String content, Object[] args) throws Exception {
            hideWaitDialog();

            Result res = Result.parse(content);
            // On success the result's message field carries the record id, which is passed both in
            // the broadcast and to showReservationDetail.
            if (res.OK()) {
                AppContext.showToastShort(R.string.reservation_publish_success);
                switch (operateType) {
                    case 0:
                        // Broadcast what 3 with type 1 for a create or 2 for an edit;
                        // ReservationListFragment refreshes on either.
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_RESERVATION",
                                3, 1, res.getErrorMessage());
                        ReservationPath.showReservationDetail(getActivity(),res.getErrorMessage(),true,null);
                        getActivity().finish();
                        break;
                    case 1:
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_RESERVATION",
                                3, 2, res.getErrorMessage());
                        getActivity().finish();
                        break;
                }


            } else {
                // A reply that is not OK is passed on as status 100, so onFailure shows the
                // server's own message.
                onFailure(100,res.getErrorMessage(),args);
            }
        }

        @Override
        public void onFailure(int statusCode, String content, Object[] args) {
            hideWaitDialog();
            // For any other status code, such as a network failure, a generic failure string is
            // shown instead of the content.
            String error = statusCode != 100 ? getString(R.string.reservation_publish_fail) : content;
            AppContext.showToastShort(error);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }

}
