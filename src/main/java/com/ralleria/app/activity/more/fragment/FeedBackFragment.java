/*
 * Lets the user type feedback and send it to the server. A tap on the submit button trims and
 * checks the text, asks for confirmation in a dialog, then shows a wait dialog and posts the text
 * through the remote API, giving the handler the main thread's looper. The handler closes the wait
 * dialog on both outcomes, finishes the hosting activity when the server reports success, and
 * otherwise shows a toast with the server's message or a generic failure text. Analytics page
 * events are sent on resume and pause.
 */
package com.ralleria.app.activity.more.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class FeedBackFragment extends BaseFragment {

    private static final String TAG = "FeedBackFragment";

    private static final String FEEDBACK_SCREEN = "FeedBackScreen";

    private EditText mEtContent;

    /**
     * Holds the trimmed text from getValue; it is set before the confirmation dialog opens and
     * read by submit only after the user confirms.
     */
    private String content;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_feedback, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mEtContent = (EditText) view.findViewById(R.id.et_content);
        // The fragment is the click listener; onClick dispatches on the button id.
        view.findViewById(R.id.btn_sure_sign).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure_sign:
                if (getValue()) {
                    // Sending waits for confirmation: the dialog's positive action dismisses it
                    // and then submits.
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

    private boolean getValue() {
        // Trimming first means whitespace-only input counts as empty: "   " becomes "" and is
        // rejected with a toast, and focus returns to the field.
        content = mEtContent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            AppContext.showToastShort("内容不能为空！");
            mEtContent.requestFocus();
            return false;
        }
        return true;
    }

    private void submit() {
        showWaitDialog();
        // The handler gets the main thread's looper; getActivity is read here while the
        // confirmation dialog's action runs.
        OtherApi.createFeedBack(content, new PublicResponseHandler(getActivity().getMainLooper()));
    }

    /**
     * Wraps the server reply: a parsed OK result is success, and anything else is reported through
     * onFailure.
     */
    class PublicResponseHandler extends OperationResponseHandler {
        public PublicResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int code, String response, Object[] args) throws Exception {
            hideWaitDialog();
            Result res = Result.parse(response);
            if (res.OK()) {
                AppContext.showToast(R.string.feedback_publish_success);
                // The screen is closed only if the user has not left it already.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                // A reply that parses but is not OK goes to onFailure with code 100, so all
                // messages are shown in one place.
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int code, String errorMessage, Object[] args) {
            hideWaitDialog();
            // Code 100 is the marker onSuccess uses for a refusal from the server, whose text is
            // shown as it is; any other code shows the generic publish-failure string.
            AppContext.showToastShort(code == 100 ? errorMessage
                    : AppContext.resources().getString(R.string.publish_fail));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FEEDBACK_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FEEDBACK_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
