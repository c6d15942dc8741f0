/*
 * Changes the signed-in user's phone number in two server steps. First, prepareForStep1 checks the
 * phone number and password, and submit sends Step 1 with an empty AuthCode. Second,
 * prepareForStep2 checks them again along with a 6-character code, and after a confirmation dialog
 * submit sends Step 2 with that code. Both requests go to UserApi.updateUserPhone and share one
 * response handler, which uses the step field to choose between opening code entry with a
 * 60-second countdown and broadcasting the change before closing the activity. The countdown ticks
 * on a Timer thread and reaches the views only through messages to timeHandler.
 */
package com.ralleria.app.activity.user.framgment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 切换用户手机号码
 *
 */
public class UserUpdatePhoneFragment extends BaseFragment {
    private static final String TAG = UserUpdatePhoneFragment.class.getSimpleName();
    /**
     * Screen name that onResume and onPause pass to the MobclickAgent page start and end calls.
     */
    private static final String FORM_SCREEN = "user_update_phone_screen";

    private TextInputLayout mLyPhone;
    private EditText mEtPhone;
    private TextInputLayout mLyPwd;
    private EditText mEtPwd;
    private TextInputLayout mLyCheck;
    private EditText mEtCheck;
    private Button mBtnCheckCode;
    private TextView mTvTime;

    /**
     * Trimmed input captured by the prepare methods and read by submit, which never reads the
     * views, so validation must run before each submit.
     */
    private String str_phone;
    private String str_pwd;
    private String str_check;

    private Timer timer;
    private MyTimerTask myTimerTask;
    /**
     * Read by showContent to decide whether to start the countdown; its only assignment, in
     * startTimer, sets it to false, so each switch to STEP_CHECK restarts the countdown.
     */
    private boolean isShowTimer = false;
    /**
     * Seconds remaining; startTimer resets it to 60 and each timeHandler tick lowers it by one.
     */
    private int number = 60;
    /**
     * Message code that links MyTimerTask ticks to timeHandler.
     */
    private final static int MSG_WHAT = 123;

    private static final int STEP_PHONE = 1;
    private static final int STEP_CHECK = 2;

    /**
     * Records which request submit last sent, so handleSuccess can tell a code request from the
     * final confirmation.
     */
    private int step;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_user_update_phone, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        mLyPhone = (TextInputLayout) view.findViewById(R.id.ly_phone);
        mLyPwd = (TextInputLayout) view.findViewById(R.id.ly_pwd);
        mLyCheck = (TextInputLayout) view.findViewById(R.id.ly_check);

        mEtPhone = (EditText) view.findViewById(R.id.et_phone);
        mEtPwd = (EditText) view.findViewById(R.id.et_pwd);
        mEtCheck = (EditText) view.findViewById(R.id.et_check);

        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mBtnCheckCode = (Button) view.findViewById(R.id.btn_check_code);

        mEtPhone.addTextChangedListener(phoneTextWatcher);
        mEtPwd.addTextChangedListener(pwdTextWatcher);
        mEtCheck.addTextChangedListener(checkTextWatcher);

        // The fragment itself receives both button clicks through its onClick override.
        mBtnCheckCode.setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        // Begins on the phone field; the countdown waits until a code request succeeds.
        showContent(STEP_PHONE);
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread so it no longer posts ticks that update views after the fragment
        // is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_code:
                // The resend button needs only a valid phone number and password before it asks
                // for a code.
                if (prepareForStep1()) {
                    submit(STEP_PHONE);
                }
                break;
            case R.id.btn_submit:
                // Runs full validation first; the request goes out only when the user confirms the
                // dialog.
                if (prepareForStep2()) {
                    UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submit(STEP_CHECK);
                        }
                    });
                }
                break;
        }
    }

    private void showContent(int step) {
        switch (step) {
            case STEP_PHONE:
                mEtPhone.requestFocus();
                break;
            case STEP_CHECK:
                if (!isShowTimer) {
                    startTimer();
                }
                mEtCheck.requestFocus();
                break;
        }
    }

    /**
     * Checks the phone number and then the password, stopping at the first failure, marking that
     * field and focusing it; both trimmed values are stored even when validation fails.
     */
    private boolean prepareForStep1() {
        boolean valid = false;

        str_phone = mEtPhone.getText().toString().trim();
        str_pwd = mEtPwd.getText().toString().trim();

        if (!StringUtils.isMobile(str_phone)) {
            mLyPhone.setErrorEnabled(true);
            mLyPhone.setError("请输入支持接收短信的手机号");
            mEtPhone.requestFocus();
        } else if (StringUtils.isEmpty(str_pwd)) {
            mLyPwd.setErrorEnabled(true);
            mLyPwd.setError("请输入登陆密码");
            mEtPwd.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    private boolean prepareForStep2() {
        boolean valid = false;

        // Runs the step 1 checks again so any edit made after the code was sent is validated and
        // captured.
        if (prepareForStep1()) {
            str_check = mEtCheck.getText().toString().trim();
            // Only the length is checked after trimming, so " 12345 " becomes 5 characters and is
            // rejected, while letters are not.
            if (6 != str_check.length()) {
                mLyCheck.setErrorEnabled(true);
                mLyCheck.setError("请输入6位数字验证码");
                mEtCheck.requestFocus();
            } else {
                valid = true;
            }
        }

        return valid;
    }

    private void submit(int step) {
        // Set before the request because the shared handler reads it when the response arrives.
        this.step = step;

        RequestParams params = new RequestParams();
        params.put("UserName", str_phone);
        params.put("PassWord", str_pwd);
        params.put("Step", String.valueOf(step));
        if (STEP_PHONE == step) {
            params.put("AuthCode", "");
        } else if (STEP_CHECK == step) {
            params.put("AuthCode", str_check);
        }

        // Stays visible until one of mHandler's branches hides it.
        showWaitDialog();

        UserApi.updateUserPhone(params, mHandler);
    }

    /**
     * Handles responses for both steps. A parsed OK result moves the flow forward, a
     * server-reported error shows the server's message, and any exception falls through to
     * onFailure.
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                Result res = Result.parse(new String(responseBody));
                if (res.OK()) {
                    hideWaitDialog();
                    handleSuccess();
                } else {
                    hideWaitDialog();
                    AppContext.showToast(res.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Sends parse errors down the network-failure path so the wait dialog is still
                // hidden and a generic failure toast appears.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog();
            AppContext.showToast(R.string.operation_publish_fail);
        }
    };

    private void handleSuccess() {
        switch (step) {
            case STEP_PHONE:
                AppContext.showToastShort(R.string.tip_send_check_code);
                // Switches to code entry, which starts the countdown and hides the resend button.
                showContent(STEP_CHECK);
                break;
            case STEP_CHECK:
                AppContext.showToastShort(R.string.operation_publish_success);
                // Announces the changed user form with a broadcast before closing the hosting
                // activity.
                UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_USER", 0, 32, "");
                getActivity().finish();
                break;
        }
    }

    /**
     * These watchers only show or clear the "empty" error while the user types; format and length
     * checks happen in the prepare methods.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && !StringUtils.isEmpty(s.toString())) {
                mLyPhone.setErrorEnabled(false);
            } else {
                mLyPhone.setErrorEnabled(true);
                mLyPhone.setError("请输入手机号码");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && !StringUtils.isEmpty(s.toString())) {
                mLyPwd.setErrorEnabled(false);
            } else {
                mLyPwd.setErrorEnabled(true);
                mLyPwd.setError("请输入登陆密码");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private TextWatcher checkTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && !StringUtils.isEmpty(s.toString())) {
                mLyCheck.setErrorEnabled(false);
            } else {
                mLyCheck.setErrorEnabled(true);
                mLyCheck.setError("请输入6位数字验证码");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Runs on the Timer's background thread and only posts a message, so every view update happens
     * on timeHandler's thread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            timeHandler.sendEmptyMessage(MSG_WHAT);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment. Trace: the label shows 60 first, then one lower each second down to 1, and the
     * tick that finds 0 stops the timer and brings the resend button back.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT) {
                if (number <= 0) {
                    // The references stay set here; stopTimer clears them later.
                    timer.cancel();
                    mTvTime.setVisibility(View.INVISIBLE);
                    mBtnCheckCode.setVisibility(View.VISIBLE);
                } else {
                    mTvTime.setText(getResources().getString(R.string.tip_resend_check_code, number));
                    number--;
                }
            }
        }
    };

    /**
     * Stops any earlier timer so only one countdown runs. The first tick fires at once and the
     * rest follow every 1000 ms. Any exception from scheduling is logged, not thrown.
     */
    private void startTimer() {
        number = 60;
        try {
            stopTimer();
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 0, 1000);
            isShowTimer = false;
            mBtnCheckCode.setVisibility(View.INVISIBLE);
            mTvTime.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.t(TAG).e(e,"startTimer()");
        }
    }

    /**
     * Cancels both the Timer and its task and nulls them, so a second call does nothing.
     */
    private void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != myTimerTask) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
    }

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
