/*
 * Builds the form for creating or editing a community visit record, with a subject field, a
 * visit-man picker and a save button. The record for keyId is requested and parsed into a
 * Community, which fillUI copies into the fields and into userIds and userNames. A picker result
 * replaces those arrays. On save, getValue checks the subject and builds entityTemp, and submit
 * sends it through createCommunity with a handler that broadcasts a form-changed event and closes
 * the activity on success. Analytics page tracking starts in onResume and ends in onPause.
 */
package com.ralleria.app.activity.community.fragment;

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
import com.ralleria.app.api.remote.CommunityApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Community;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.CommunityPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 客户拜访新增
 */
public class CommunityInputFragment extends BaseInputFragment<Community> {

    protected static final String TAG = "CommunityInputFragment";
    private static final String FORM_SCREEN = "community_input_screen";// 窗体统计键值
    /**
     * Request code sent with the member picker and checked in onActivityResult; a result carrying
     * any other code is ignored.
     */
    private static final int REQUEST_USER = 10001;
    private static final String NEWS_CACHE_KEY = "community_";

    private InputView mInvCommunitySubject;
    private ReadView mRdvCommunityVisitMan;
    private Button mBtnSave;

    /**
     * Parallel arrays of the chosen visit men, set by fillUI or by the picker result; userIds is
     * joined with ';' on save and handed back to the picker as the current selection.
     */
    private String[] userIds;
    private String[] userNames;

    /**
     * 返回布局的资源ID
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_community_input;
    }

    /**
     * 绑定布局文件的视图
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mInvCommunitySubject = (InputView) view.findViewById(R.id.input_community_subject);
        mRdvCommunityVisitMan = (ReadView) view.findViewById(R.id.input_community_visitman);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        // 为控件设置单击事件
        mRdvCommunityVisitMan.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);

    }

    /**
     * 有选择回传
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_USER is used; a cancelled pick keeps the previous arrays
        // and text.
        if (requestCode == REQUEST_USER && resultCode == Activity.RESULT_OK) { // 判断是否有数据返回
            if (data != null) {
                Bundle localBundle = data.getExtras(); // 从data中取出返回的数据放入localBundle
                if (localBundle != null) {
                    UserViewList userViewList = (UserViewList) localBundle.getSerializable("BUNDLE_KEY_RESULT");
                    List<UserView> userList = userViewList.getList();
                    userIds = UserView.getIds(userList);
                    userNames = UserView.getNames(userList);
                    // Names are shown joined by ';', so picked users A and B display as 'A;B'.
                    mRdvCommunityVisitMan.setTextValue(StringUtils.toString(userNames, ";"));
                }
            }
        }
    }


    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        mEmptyLayout.setErrorType(4);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        CommunityApi.getCommunityDetail(keyId, mHandler);

    }

    @Override
    protected Community parseData(String content) throws Exception {
        // Turns the detail response requested by sendRequestData into a Community.
        return Community.parse(content);
    }

    /**
     * 初始化窗体控件
     */
    @Override
    protected void fillUI() {

        // A null or empty subject is shown as an empty string.
        mInvCommunitySubject.setTextValue(StringUtils.isNotEmpty(entity.getSubject()) ? entity.getSubject() : "");

        if (entity.getVisitMan() != null) {
            List<UserEasyView> users = entity.getVisitMan();
            userIds = UserEasyView.getIds(users);
            userNames = UserEasyView.getNames(users);
            mRdvCommunityVisitMan.setTextValue(StringUtils.toString(
                    UserEasyView.getNames(entity.getVisitMan()), ";"));
        } else {
            // Only the text is cleared here; userIds and userNames keep whatever they held before.
            mRdvCommunityVisitMan.setTextValue("");
        }

    }

    /**
     * 单击事件分发方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_community_visitman:
                v.requestFocus();
                // REQUEST_USER routes the picker's result back to onActivityResult, and the
                // current userIds are passed in as a list.
                UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER, 13, "", StringUtils.toList(userIds), getViewLocation(v));
                break;
            case R.id.btn_save:
                saveData();
                break;
        }
    }

    /**
     * 输入内容合法性验证
     */
    @Override
    protected boolean getValue() {
        String strSubject = mInvCommunitySubject.getmEtTextText();


        // On an empty subject a toast is shown, focus moves to the text box and false is returned,
        // so entityTemp is not rebuilt.
        if (StringUtils.isEmpty(strSubject)) {
            AppContext.showToastShort("主题不能为空！");
            mInvCommunitySubject.getmEtText().requestFocus();
            return false;
        } else {
            entityTemp = new Community();
            entityTemp.setSubject(strSubject);
            // With no chosen visit men the ids are left unset rather than sent as an empty string;
            // two ids x and y are sent as 'x;y'.
            if (userIds != null && userIds.length > 0) {
                entityTemp.setVisitmanIds(StringUtils.toString(userIds, ";"));
            }
            entityTemp.setTimestamp(timestamp);

            // Only operateType 1 copies keyId into the entity; any other value leaves the id
            // unset.
            switch (operateType) {
                case 1:
                    entityTemp.setId(keyId);
                    break;
            }
            return true;
        }
    }

    /**
     * 提交窗体内容
     */
    @Override
    protected void submit() {
        showWaitDialog();
        // Sends the entityTemp built by the last successful getValue call; the handler receives
        // the activity's main looper, with entityTemp as its args.
        CommunityApi.createCommunity(entityTemp, new PublicCommunityResponseHandler(getActivity().getMainLooper(), entityTemp));
    }

    /**
     * 保存异步处理类
     *
     */
    class PublicCommunityResponseHandler extends OperationResponseHandler {

        public PublicCommunityResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int statusCode, String responseString, Object[] args) throws Exception {
            // The wait dialog is hidden before parsing, so it closes whether or not the save was
            // accepted.
            hideWaitDialog();
            Result res = Result.parse(responseString);
            if (res.OK()) {
                AppContext.showToastShort(R.string.community_publish_success);
                // For operateType 0 the getErrorMessage value is passed as the id to
                // showCommunity, so the new record opens before this activity finishes;
                // operateType 1 only broadcasts and finishes; any other value leaves the screen
                // open after the toast.
                switch (operateType) {
                    case 0:
                        // Sends what 8 with type 1 here and type 2 for operateType 1, the pair
                        // that CommunityListFragment's case 8 checks before refreshing.
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_COMMUNITY",
                                8, 1, res.getErrorMessage());
                        CommunityPath.showCommunity(getActivity(), res.getErrorMessage(), null);
                        getActivity().finish();
                        break;
                    case 1:
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_COMMUNITY",
                                8, 2, res.getErrorMessage());
                        getActivity().finish();
                        break;
                }
            } else {
                // A rejected result reuses onFailure with code 100, so the server's message is
                // shown instead of the generic failure text.
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int errorNo, String errorMessage, Object[] args) {
            hideWaitDialog();
            // Any errorNo other than 100 shows the generic publish-failure string.
            AppContext.showToastShort(errorNo == 100 ? errorMessage : getString(R.string.community_publish_fail));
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
