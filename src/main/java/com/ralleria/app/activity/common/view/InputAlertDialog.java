/*
 * Shows a dialog with one text field inside a TextInputLayout, optionally prefilled, with a hint
 * and a custom input type. A watcher shows the given error while the field is empty and clears it
 * once the field has text. getContentText reads the result and hides the soft keyboard.
 */
package com.ralleria.app.activity.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ralleria.app.R;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;

public class InputAlertDialog extends CommonDialog{

    private TextInputLayout mTilContent;
    private EditText mEdtContent;

    private String mText;
    private String mHint;
    private String mError;
    /**
     * Zero or less keeps the layout's own input type, because initViews applies only positive
     * values.
     */
    private int mInputType;

    /**
     * Error state follows emptiness: an empty field shows mError, and any text removes it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && !StringUtils.isEmpty(s.toString())) {
                mTilContent.setErrorEnabled(false);
            } else {
                mTilContent.setErrorEnabled(true);
                mTilContent.setError(mError);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Chains through the other constructors with empty content and input type 0.
     */
    public InputAlertDialog(Context context, String hint, String error) {
        this(context, "", hint, error);
    }
    public InputAlertDialog(Context context, String content, String hint, String error) {
        this(context,0, content, hint, error);
    }

    @SuppressLint("InflateParams")
    public InputAlertDialog(Context context, int inputType, String content, String hint, String error) {
        // Views are built in the constructor, so the dialog is ready for getContentText right
        // after construction.
        super(context, 0);

        mInputType = inputType;
        mText = content;
        mHint = hint;
        mError = error;

        initViews(context);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        View view = getLayoutInflater().inflate(R.layout.v3_dialog_input_alert, null);
        setContent(view, 0);

        mTilContent = (TextInputLayout) view.findViewById(R.id.til_content);
        mEdtContent = (EditText) view.findViewById(R.id.et_content);
        // The watcher is added before setText, so a non-empty prefill already runs it and the
        // error starts cleared.
        mEdtContent.addTextChangedListener(textWatcher);

        if(mInputType > 0)
            mEdtContent.setInputType(mInputType);
        if(StringUtils.isNotEmpty(mText)){
            mEdtContent.setText(mText);
            // Puts the cursor after the prefilled text.
            mEdtContent.setSelection(mText.length());
        }
        // An empty hint leaves the layout's hint unchanged.
        if(StringUtils.isNotEmpty(mHint)){
            mTilContent.setHint(mHint);
        }
    }

    /**
     * Also hides the keyboard, and returns "" whenever StringUtils.isNotEmpty rejects the text.
     */
    public String getContentText(){
        String text = mEdtContent.getText().toString();
        TDevice.hideSoftKeyboard(mEdtContent);
        return StringUtils.isNotEmpty(text) ? text : "";
    }
}
