/*
 * Changes the signed-in user's password. getValue checks the current password, the new one and its
 * repeat in a fixed order, and after a confirmation dialog submit sends the old and new values
 * through UserApi.updateUserPassword. ResultResponseHandler runs on the main looper: success shows
 * a toast and logs the user out, and failure shows either the server's message or a generic one. A
 * checkbox switches all three fields between hidden and visible text, and text watchers clear each
 * field's error once it has content.
 */
package com.ralleria.app.activity.user.framgment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 切换用户登陆密码
 *
 */
public class UserUpdatePwdFragment extends BaseFragment {
    private static final String TAG = "UserUpdatePhoneFragment";
    /**
     * Screen name that onResume and onPause pass to the MobclickAgent page start and end calls.
     */
    private static final String FORM_SCREEN = "user_update_phone_screen";

    private TextInputLayout mLyPwd_Old;
    private EditText mEtPwd_Old;
    private TextInputLayout mLyPwd_First;
    private EditText mEtPwd_First;
    private TextInputLayout mLyPwd_Second;
    private EditText mEtPwd_Second;
    private CheckBox mCbShowPwd;

    /**
     * Captured by getValue and read by submit, so getValue must run before each submit.
     */
    private String str_pwd_old;
    private String str_pwd_first;
    private String str_pwd_second;
    /**
     * Tracks whether the three fields show plain text; the checkbox listener flips it on every
     * change.
     */
    private boolean cb_pwd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_user_update_pwd, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        mLyPwd_Old = (TextInputLayout) view.findViewById(R.id.ly_pwd_old);
        mLyPwd_First = (TextInputLayout) view.findViewById(R.id.ly_pwd_first);
        mLyPwd_Second = (TextInputLayout) view.findViewById(R.id.ly_pwd_second);

        mEtPwd_Old = (EditText) view.findViewById(R.id.et_pwd_old);
        mEtPwd_First = (EditText) view.findViewById(R.id.et_pwd_first);
        mEtPwd_Second = (EditText) view.findViewById(R.id.et_pwd_second);
        mCbShowPwd = (CheckBox) view.findViewById(R.id.checkbox_pwd);

        // The fragment's own onClick handles the submit button.
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        mEtPwd_Old.addTextChangedListener(pwdOldTextWatcher);
        mEtPwd_First.addTextChangedListener(pwdFirstTextWatcher);
        mEtPwd_Second.addTextChangedListener(pwdSecondTextWatcher);

        mCbShowPwd.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (getValue()) {
                    UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submit();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs checks in order and stops at the first failure, marking and focusing that field: the
     * three fields are non-empty, the new password differs from the current one, is at least 6
     * characters and matches the repeat. For example, current "abc123" and new "abc12" pass the
     * first four checks but fail on length (5 < 6). All comparisons use trimmed text.
     */
    private boolean getValue() {
        boolean valid = false;

        str_pwd_old = mEtPwd_Old.getText().toString().trim();
        str_pwd_first = mEtPwd_First.getText().toString().trim();
        str_pwd_second = mEtPwd_Second.getText().toString().trim();

        if (StringUtils.isEmpty(str_pwd_old)) {
            mLyPwd_Old.setErrorEnabled(true);
            mLyPwd_Old.setError("请输入当前密码");
            mEtPwd_Old.requestFocus();
        } else if (StringUtils.isEmpty(str_pwd_first)) {
            mLyPwd_First.setErrorEnabled(true);
            mLyPwd_First.setError("请输入新密码");
            mEtPwd_First.requestFocus();
        } else if (StringUtils.isEmpty(str_pwd_second)) {
            mLyPwd_Second.setErrorEnabled(true);
            mLyPwd_Second.setError("请再次输入新密码");
            mEtPwd_Second.requestFocus();
        } else if (str_pwd_old.equals(str_pwd_first)) {
            mLyPwd_First.setErrorEnabled(true);
            mLyPwd_First.setError("新密码不能与当前密码相同");
            mEtPwd_First.requestFocus();
        } else if (str_pwd_first.length() < 6) {
            mLyPwd_First.setErrorEnabled(true);
            mLyPwd_First.setError("新密码长度不能少于6位");
            mEtPwd_First.requestFocus();
        } else if (!str_pwd_first.equals(str_pwd_second)) {
            mLyPwd_Second.setErrorEnabled(true);
            mLyPwd_Second.setError("两次输入的新密码不一致");
            mEtPwd_Second.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    private void submit(){
        showWaitDialog();
        // The main looper makes the callbacks run on the UI thread, where they hide the dialog and
        // show toasts.
        UserApi.updateUserPassword(str_pwd_old, str_pwd_first, new ResultResponseHandler(getActivity().getMainLooper()));
    }

    class ResultResponseHandler extends OperationResponseHandler {
        public ResultResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int code, String response, Object[] args) throws Exception {
            hideWaitDialog();
            Result res = Result.parse(response);
            if (res.OK()) {
                AppContext.showToastShort(R.string.user_password_publish_success);
                // After a successful change the user is logged out, so the next session must use
                // the new password.
                UIHelper.logout(getActivity());
            } else {
                // Code 100 marks a server-reported error, which tells onFailure to show the
                // server's message instead of the generic text.
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int code, String errorMessage, Object[] args) {
            hideWaitDialog();
            // Any code other than 100 shows the generic failure string.
            AppContext.showToastShort(code != 100 ? getString(R.string.operation_publish_fail) : errorMessage);
        }
    }

    /**
     * These watchers only show or clear the "empty" error while typing; the rest of the rules run
     * in getValue.
     */
    private TextWatcher pwdOldTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && !StringUtils.isEmpty(s.toString())) {
                mLyPwd_Old.setErrorEnabled(false);
            } else {
                mLyPwd_Old.setErrorEnabled(true);
                mLyPwd_Old.setError("请输入当前密码");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private TextWatcher pwdFirstTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && !StringUtils.isEmpty(s.toString())) {
                mLyPwd_First.setErrorEnabled(false);
            } else {
                mLyPwd_First.setErrorEnabled(true);
                mLyPwd_First.setError("请输入新密码");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private TextWatcher pwdSecondTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && !StringUtils.isEmpty(s.toString())) {
                mLyPwd_Second.setErrorEnabled(false);
            } else {
                mLyPwd_Second.setErrorEnabled(true);
                mLyPwd_Second.setError("请再次输入新密码");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Flips cb_pwd, sets the checkbox to match and switches all three fields between hidden and
     * visible password input. When cb_pwd already agrees with the box, the new value equals the
     * state just set, so setChecked causes no further callback.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(cb_pwd) {
                cb_pwd = false;
                mCbShowPwd.setChecked(false);
                mEtPwd_Old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEtPwd_First.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEtPwd_Second.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                cb_pwd = true;
                mCbShowPwd.setChecked(true);
                mEtPwd_Old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mEtPwd_First.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mEtPwd_Second.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    };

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
