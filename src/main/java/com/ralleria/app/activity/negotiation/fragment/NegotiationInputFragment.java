/*
 * Drives a form that creates or edits a negotiation record for a client, checks the inputs and
 * posts them to the server. The arguments give the client, an optional reservation and a source. A
 * loaded record is copied by fillUI into the views and into the id arrays, which the contact and
 * companion pickers also overwrite through onActivityResult. On save, getValue checks each field
 * and builds entityTemp: on the operateType 1 path it sets the record id and returns true, while
 * on the operateType 0 path it first requests a one-shot location fix, and locationCallback stores
 * the coordinates and asks the user to confirm before submit posts the entity. locationType
 * carries the kind of pending request from getLocation to locationCallback, and the location
 * listener is registered in onResume and removed in onPause.
 */
package com.ralleria.app.activity.negotiation.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.location.bean.MyLocation;
import com.selvivio.location.manager.MainLocationListener;
import com.selvivio.location.manager.MainLocationManager;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.NegotiationApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.Negotiation;
import com.ralleria.app.model.entity.list.LinkmanViewList;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.LinkmanView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.ralleria.app.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * 洽谈编辑表单
 */

public class NegotiationInputFragment extends BaseInputFragment<Negotiation> {

    protected static final String TAG = "NegotiationInputFragment";

    /**
     * Argument keys read by initCustomArguments. The client id is always read, but the reservation
     * id and source are read only when their key is present, so an absent key leaves the field as
     * it was.
     */
    public static final String BUNDLE_KEY_DISPLAY_CLIENTID = "BUNDLE_KEY_DISPLAY_CLIENTID";
    public static final String BUNDLE_KEY_DISPLAY_RESERVATIONID = "BUNDLE_KEY_DISPLAY_RESERVATIONID";
    public static final String BUNDLE_KEY_DISPLAY_NEGOTIATIONFROM = "BUNDLE_KEY_DISPLAY_NEGOTIATIONFROM";

    private static final String FORM_SCREEN = "negotiation_input_screen";
    /**
     * Used both as the cache key prefix handed to the base class and as the prefix of the location
     * analytics event, giving names such as negotiation_2 for the fix taken before submitting.
     */
    private static final String NEWS_CACHE_KEY = "negotiation_";

    /**
     * Request codes that let onActivityResult tell the contact picker's result from the companion
     * picker's result, so they must stay distinct.
     */
    private static final int REQUEST_LINKMAN = 10001;
    private static final int REQUEST_USER = 10002;

    /**
     * Kinds of location request: ADDRESS fills the place field with a resolved address, and
     * LOCATION records coordinates on entityTemp before a new record is submitted.
     */
    private static final int LOCATIONTYPE_ADDRESS = 1;
    private static final int LOCATIONTYPE_LOCATION = 2;

    private String clientId;
    private String reservationId;
    private EnumManage.NegotiationFrom negotiationFrom;
    /**
     * getLocation sets this just before the request and locationCallback reads it back. A second
     * request made before the first result arrives changes how that first result is handled.
     */
    private int locationType;
    private MainLocationManager mainLocationManager;

    //联系人ids
    private String[] linkmanIds;
    //联系人名称s
    private String[] linkmanNames;
    //随行人员ids
    private String[] userIds;
    //随行人员名称s
    private String[] userNames;

    private ReadView mRdvNegotiationClient;
    private InputView mInvNegotiationSubject;
    private ReadView mRdvNegotiationWay;
    private ReadView mRdvNegotiationStartTime;
    private ReadView mRdvNegotiationEndTime;
    private InputView mInvNegotiationPlace;
    private InputView mInvNegotiationCostMoney;
    private InputView mInvNegotiationContent;
    private ReadView mRdvNegotiationLinkman;
    private ReadView mRdvNegotiationVisitMan;
    private Button mBtnSave;

    /**
     * Sends both outcomes of a fix to locationCallback. Success passes the location with an empty
     * message; failure passes null with the extra message, which replaces the default toast text
     * when it is non-empty.
     */
    private MainLocationListener mainLocationListener = new MainLocationListener() {
        @Override
        public void onLocationChanged(MyLocation location) {
            locationCallback(location, "");
        }

        @Override
        public void onLocationFail(String msg, String msgExt) {
            locationCallback(null, msgExt);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    private View.OnClickListener negotiationPlaceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getLocation(LOCATIONTYPE_ADDRESS);
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_negotiation_input;
    }

    @Override
    protected void initCustomArguments(Bundle bundle) {
        super.initCustomArguments(bundle);
        this.clientId = bundle.getString(BUNDLE_KEY_DISPLAY_CLIENTID);
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_RESERVATIONID))
            this.reservationId = bundle.getString(BUNDLE_KEY_DISPLAY_RESERVATIONID);
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_NEGOTIATIONFROM))
            this.negotiationFrom = (EnumManage.NegotiationFrom) bundle.getSerializable(BUNDLE_KEY_DISPLAY_NEGOTIATIONFROM);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mainLocationManager = MainLocationManager.getInstance();

        mRdvNegotiationClient = (ReadView) view.findViewById(R.id.input_negotiation_client);
        mInvNegotiationSubject = (InputView) view.findViewById(R.id.input_negotiation_subject);
        mRdvNegotiationWay = (ReadView) view.findViewById(R.id.input_negotiation_way);
        mRdvNegotiationStartTime = (ReadView) view.findViewById(R.id.input_negotiation_starttime);
        mRdvNegotiationEndTime = (ReadView) view.findViewById(R.id.input_negotiation_endtime);
        mInvNegotiationPlace = (InputView) view.findViewById(R.id.input_negotiation_place);
        mInvNegotiationCostMoney = (InputView) view.findViewById(R.id.input_negotiation_costmoney);
        mInvNegotiationContent = (InputView) view.findViewById(R.id.input_negotiation_content);
        mRdvNegotiationLinkman = (ReadView) view.findViewById(R.id.input_negotiation_linkman);
        mRdvNegotiationVisitMan = (ReadView) view.findViewById(R.id.input_negotiation_visitman);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);

        // The fragment itself handles these taps in onClick, switching on the view id, while the
        // place field's right-hand image has its own listener.
        mRdvNegotiationWay.setOnClickListener(this);
        mRdvNegotiationStartTime.setOnClickListener(this);
        mRdvNegotiationEndTime.setOnClickListener(this);
        mRdvNegotiationLinkman.setOnClickListener(this);
        mRdvNegotiationVisitMan.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);

        mInvNegotiationPlace.setRightImageOnClickListener(negotiationPlaceOnClickListener);
    }

    /**
     * Shows the wait dialog before requesting a fix, and locationCallback hides it on both success
     * and failure. The address kind passes true to getBaiduLocationOnce and the coordinate kind
     * passes false.
     */
    private void getLocation(int type) {
        showWaitDialog();
        locationType = type;
        switch (locationType) {
            case LOCATIONTYPE_ADDRESS:
                mainLocationManager.getBaiduLocationOnce(true);
                break;
            case LOCATIONTYPE_LOCATION:
                mainLocationManager.getBaiduLocationOnce(false);
                break;
        }
    }

    private void locationCallback(MyLocation result, String msg) {
        hideWaitDialog();
        if (result != null) {
            switch (locationType) {
                case LOCATIONTYPE_ADDRESS:
                    //位置和详细地址
                    if (result.ismHasAddress()) {
                        // A fix with no resolved address leaves the place field untouched and
                        // shows the listener's message, or a default prompt to check the network
                        // or type the address by hand.
                        mInvNegotiationPlace.setTextValue(result.getmAddress());
                    } else {
                        AppContext.showToastShort(StringUtils.isNotEmpty(msg) ? msg : "获取位置信息失败，请确保网络通畅，或手动填写地址信息！");
                    }
                    break;
                case LOCATIONTYPE_LOCATION:
                    // The coordinates go onto the entity that getValue has just built, and submit
                    // runs only after the user confirms the dialog.
                    entityTemp.setLatitude(result.getmLatitude());
                    entityTemp.setLongitude(result.getmLongitude());
                    entityTemp.setRadius(result.getmAccuracy());
                    entityTemp.setCoordType(result.getmCoorType());
                    UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submit();
                        }
                    });
                    break;
            }
        } else {
            // On failure nothing is submitted, so a new record cannot be posted without a location
            // fix; saving again starts a new attempt.
            AppContext.showToastShort(StringUtils.isNotEmpty(msg) ? msg : "定位失败，请检查是否开启定位功能权限，再重新尝试！");
        }
        UmengUtils.sendLocationEvent(getActivity(), NEWS_CACHE_KEY + locationType, result, msg);
    }

    /**
     * ActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picker returns its whole selection, which replaces the stored ids and names instead
        // of adding to them. A non-OK result or missing extras keep the previous selection.
        if (requestCode == REQUEST_LINKMAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        //选人的时候 传此键值
                        LinkmanViewList viewList = (LinkmanViewList) bundle.getSerializable("BUNDLE_KEY_RESULT");
                        List<LinkmanView> linkmanViews = viewList.getList();
                        linkmanIds = LinkmanView.getIds(linkmanViews);
                        linkmanNames = LinkmanView.getNames(linkmanViews);
                        // Names are joined with semicolons for display, so a selection of A and B
                        // shows as A;B.
                        mRdvNegotiationLinkman.setTextValue(StringUtils.toString(linkmanNames, ";"));
                    }
                }
            }
        } else if (requestCode == REQUEST_USER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        //选人的时候 传此键值
                        UserViewList viewList = (UserViewList) bundle.getSerializable("BUNDLE_KEY_RESULT");
                        List<UserView> userViews = viewList.getList();
                        userIds = UserView.getIds(userViews);
                        userNames = UserView.getNames(userViews);
                        mRdvNegotiationVisitMan.setTextValue(StringUtils.toString(userNames, ";"));
                    }
                }
            }
        }
    }

    @Override
    protected void initData() {
        // When the form has a client or a reservation, asks the server for a prefilled detail.
        // With neither, nothing is requested here.
        if (StringUtils.isNotEmpty(clientId) || StringUtils.isNotEmpty(reservationId))
            NegotiationApi.initNegotiationDetail(clientId,
                    reservationId,
                    mHandler);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        NegotiationApi.getNegotiationDetail(keyId, mHandler);
    }

    @Override
    protected Negotiation parseData(String responseData) throws Exception {
        return Negotiation.parse(responseData);
    }

    @Override
    protected void fillUI() {
        // The loaded entity's client and reservation replace those from the arguments, and the
        // contact picker filter and the validation use these values afterwards.
        clientId = entity.getClientId();
        reservationId = entity.getReservationId();
        mRdvNegotiationClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ?
                entity.getClientName() : "");
        mInvNegotiationSubject.setTextValue(StringUtils.isNotEmpty(entity.getSubject()) ?
                entity.getSubject() : "");
        // The way row holds both display text and a DictEntry. The entry is set only when both the
        // name and the id are present; otherwise it is null, which getValue treats as no way
        // chosen.
        mRdvNegotiationWay.clearTextValue();
        mRdvNegotiationWay.setTextValue(StringUtils.isNotEmpty(entity.getWayName()) ?
                entity.getWayName() : "",
                StringUtils.isNotEmpty(entity.getWayName()) && StringUtils.isNotEmpty(entity.getWayId()) ?
                        new DictEntry(entity.getWayId(), entity.getWayName()) : null);
        mRdvNegotiationStartTime.setTextValue(StringUtils.isNotEmpty(entity.getStartTime()) ?
                entity.getStartTime() : "");
        mRdvNegotiationEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ?
                entity.getEndTime() : "");
        mInvNegotiationPlace.setTextValue(StringUtils.isNotEmpty(entity.getPlace()) ?
                entity.getPlace() : "");
        mInvNegotiationCostMoney.setTextValue(String.valueOf(entity.getCostMoney()));
        mInvNegotiationContent.setTextValue(StringUtils.isNotEmpty(entity.getContent()) ?
                entity.getContent() : "");
        // The id and name arrays are rebuilt from the entity or cleared, so after a load they
        // match what the rows show.
        if (entity.getLinkman() != null) {
            List<LinkmanEasyView> linkmanViews = entity.getLinkman();
            linkmanIds = LinkmanEasyView.getIds(linkmanViews);
            linkmanNames = LinkmanEasyView.getNames(linkmanViews);
            mRdvNegotiationLinkman.setTextValue(StringUtils.toString(linkmanNames, ";"));
        } else {
            linkmanIds = null;
            linkmanNames = null;
            mRdvNegotiationLinkman.setTextValue("");
        }
        if (entity.getVisitMan() != null) {
            List<UserEasyView> userViews = entity.getVisitMan();
            userIds = UserEasyView.getIds(userViews);
            userNames = UserEasyView.getNames(userViews);
            mRdvNegotiationVisitMan.setTextValue(StringUtils.toString(userNames, ";"));
        } else {
            userIds = null;
            userNames = null;
            mRdvNegotiationVisitMan.setTextValue("");
        }
        // operateType 0 keeps the source from the arguments and falls back to business.
        // operateType 1 takes it from the entity, also defaulting to business; a stored name that
        // matches no constant makes valueOf throw IllegalArgumentException.
        if (operateType == 0) {
            if (negotiationFrom == null)
                this.negotiationFrom = EnumManage.NegotiationFrom.business;
        } else if (operateType == 1) {
            this.negotiationFrom = StringUtils.isNotEmpty(entity.getNegotiationFrom()) ?
                    EnumManage.NegotiationFrom.valueOf(entity.getNegotiationFrom())
                    : EnumManage.NegotiationFrom.business;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveData();
                break;
            case R.id.input_negotiation_way://沟通方式
                v.requestFocus();
                // Loads the dictionary choices of type 6 into this row, and the chosen entry later
                // supplies wayId in getValue.
                requestDictData(6, (ReadView) v, false);
                break;
            case R.id.input_negotiation_starttime:
                v.requestFocus();
                ReadView readView = (ReadView) v;
                UIHelper.showTimePickDialog(getActivity(), readView.getmTvText(), 60, 60);
                break;
            case R.id.input_negotiation_endtime:
                v.requestFocus();
                readView = (ReadView) v;
                // The end-time picker starts from the current end time, or from the start time
                // when no end is set yet.
                String preTime = StringUtils.isNotEmpty(mRdvNegotiationEndTime.getmTvTextText()) ?
                        mRdvNegotiationEndTime.getmTvTextText() : mRdvNegotiationStartTime.getmTvTextText();
                UIHelper.showTimePickDialog(getActivity(), readView.getmTvText(), preTime, 60, 60);
                break;
            case R.id.input_negotiation_linkman:
                v.requestFocus();
                // The contact picker is limited to the current clientId and preselects the ids
                // already chosen; the companion picker below gets an empty filter.
                LinkmanPath.showLinkmanMultiplePickListForResult(this, REQUEST_LINKMAN, 17,
                        clientId,
                        StringUtils.toList(linkmanIds),
                        getViewLocation(v)
                );
                break;
            case R.id.input_negotiation_visitman:
                v.requestFocus();
                UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER, 13, "", StringUtils.toList(userIds), getViewLocation(v));
                break;
        }
    }

    @Override
    protected boolean getValue() {
        // The checks run in a fixed order and stop at the first failure with a toast, usually
        // moving focus to that field. A false return means the form is not submitted by this call.
        boolean ok = false;
        String subject = "";
        if (StringUtils.isEmpty(clientId)) {
            AppContext.showToastShort("客户信息不能为空！");
            mRdvNegotiationClient.getmTvText().requestFocus();
            return ok;
        }
        subject = mInvNegotiationSubject.getmEtTextText();
        if (StringUtils.isEmpty(subject)) {
            AppContext.showToastShort("洽谈主题不能为空！");
            mInvNegotiationSubject.getmEtText().requestFocus();
            return ok;
        }
        String startTime = mRdvNegotiationStartTime.getmTvTextText();
        if (StringUtils.isEmpty(startTime)) {
            AppContext.showToastShort("开始时间不能为空！");
            return ok;
        }
        // Times are parsed from the shown text to the minute and later formatted with seconds, so
        // a time shown as 09:30 is sent as 09:30:00.
        Date startDate = DateUtil.stringToDate(startTime, "yyyy-MM-dd HH:mm");
        String endTime = "";
        Date endDate = null;
        endTime = mRdvNegotiationEndTime.getmTvTextText();
        if (StringUtils.isNotEmpty(endTime)) {
            endDate = DateUtil.stringToDate(endTime, "yyyy-MM-dd HH:mm");
            // The end time is optional, but when it is given, a difference of zero or less from
            // the start rejects the form, so equal times also fail.
            if (DateUtil.TimeDiff(endDate, startDate) <= 0) {
                AppContext.showToastShort("结束时间不能早于开始时间！");
                return ok;
            }
        }
        String wayId = "";
        if (mRdvNegotiationWay.getTextValue() != null) {
            wayId = ((DictEntry) mRdvNegotiationWay.getTextValue()).getId();
        }
        if (StringUtils.isEmpty(wayId)) {
            AppContext.showToastShort("洽谈方式不能为空！");
            mRdvNegotiationWay.getmTvText().requestFocus();
            return ok;
        }
        String place = mInvNegotiationPlace.getmEtTextText();
        if (StringUtils.isEmpty(place)) {
            AppContext.showToastShort("洽谈地点不能为空！");
            mInvNegotiationPlace.getmEtText().requestFocus();
            return ok;
        }
        String content = mInvNegotiationContent.getmEtTextText();
        if (StringUtils.isEmpty(content)) {
            AppContext.showToastShort("洽谈内容不能为空！");
            mInvNegotiationContent.getmEtText().requestFocus();
            return ok;
        }
        // A fresh entity is built on each save, so coordinates from an earlier attempt are dropped
        // and the operateType 0 path fetches a new fix.
        entityTemp = new Negotiation();
        entityTemp.setClientId(clientId);
        entityTemp.setReservationId(reservationId);
        entityTemp.setStartTime(DateUtil.dateToString(startDate, "yyyy-MM-dd HH:mm:ss"));
        if (endDate != null)
            entityTemp.setEndTime(DateUtil.dateToString(endDate, "yyyy-MM-dd HH:mm:ss"));
        entityTemp.setSubject(subject);
        entityTemp.setWayId(wayId);
        if (StringUtils.isNotEmpty(mInvNegotiationPlace.getmEtTextText()))
            entityTemp.setPlace(mInvNegotiationPlace.getmEtTextText());
        if (StringUtils.isNotEmpty(mInvNegotiationCostMoney.getmEtTextText()))
            entityTemp.setCostMoney(StringUtils.toDouble(mInvNegotiationCostMoney.getmEtTextText(), 0));
        entityTemp.setContent(content);
        // Contacts and companions are checked after the entity is built. A failure here still
        // returns false, and the next save replaces the half-filled entity.
        if (linkmanIds == null || linkmanIds.length <= 0) {
            AppContext.showToastShort("洽谈对象不能为空！");
            return ok;
        } else {
            entityTemp.setLinkmanIds(StringUtils.toString(linkmanIds, ";"));
        }
        if (userIds == null || userIds.length <= 0) {
            AppContext.showToastShort("参与人员不能为空！");
            return ok;
        } else {
            entityTemp.setVisitmanIds(StringUtils.toString(userIds, ";"));
        }
        entityTemp.setTimestamp(timestamp);
        // For operateType 0 the source name is recorded and the method returns false even though
        // every check passed, because submission waits for the location fix and the confirmation
        // in locationCallback. Only operateType 1 reaches true, after keyId is set as the record
        // id.
        switch (operateType) {
            case 0:
                //为新增信息时记录对应的父节点信息
                if (negotiationFrom != null)
                    entityTemp.setNegotiationFrom(negotiationFrom.name());
                // 定位完成后再确认提交
                getLocation(LOCATIONTYPE_LOCATION);
                return ok;
            case 1:
                entityTemp.setId(keyId);
                break;
        }
        ok = true;
        return ok;
    }

    @Override
    protected void submit() {
        showWaitDialog();
        // Both paths post through createNegotiation, and the entity is also passed to the handler
        // as an argument.
        NegotiationApi.createNegotiation(entityTemp, new PublicNegotiationResponseHandler(getActivity().getMainLooper(), entityTemp));
    }

    class PublicNegotiationResponseHandler extends OperationResponseHandler {

        public PublicNegotiationResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int statusCode, String responseString, Object[] args) throws Exception {
            hideWaitDialog();
            Result res = Result.parse(responseString);
            // On success the form broadcasts a change and closes the activity. operateType 0 also
            // opens the new record's detail, passing the result's message field as its id.
            if (res.OK()) {
                AppContext.showToastShort(R.string.negotiation_publish_success);
                switch (operateType) {
                    case 0:
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_NEGOTIATION", 4, 1, res.getErrorMessage());
                        NegotiationPath.showNegotiationDetail(getActivity(), res.getErrorMessage(), true, null);
                        getActivity().finish();
                        break;
                    case 1:
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_NEGOTIATION", 4, 2, res.getErrorMessage());
                        getActivity().finish();
                        break;
                }
            } else {
                // A reply that parses but is not OK goes through onFailure with status 100, so the
                // server's own message is shown. Any other status shows the generic
                // publish-failure string.
                this.onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMessage, Object[] args) {
            hideWaitDialog();
            AppContext.showToastShort(statusCode == 100 ? errorMessage : getString(R.string.negotiation_publish_fail));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause keeps the listener attached only while the
        // fragment is resumed; the analytics page calls are paired the same way.
        mainLocationManager.registerListener(mainLocationListener);
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        mainLocationManager.unregisterListener(mainLocationListener);
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
