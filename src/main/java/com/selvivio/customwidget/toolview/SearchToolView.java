/*
 * Provides a search bar made of an edit field with optional filter and search buttons, inflated
 * from a fixed layout. The attribute constructor inflates the layout and reads input type, hint
 * and filter flag. onFinishInflate then finds the children, applies those values and wires the
 * field's keyboard and clear events to the listener fields. Those fields are read when each event
 * fires, so listeners can be set any time after the views exist.
 */
package com.selvivio.customwidget.toolview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivio.customwidget.R;
import com.selvivio.customwidget.textview.ClearableEditText;

public class SearchToolView extends LinearLayout {

    private ClearableEditText mEtText;
    private Button mBtnFilter;
    private Button mBtnSearch;


    private OnSearchActionListener onSearchActionListener;
    private OnTextClearListener onTextClearListener;

    private String hintText;
    private int textType;
    private boolean show_filter;

    /**
     * Chains with null attributes, then calls onFinishInflate itself, because no inflater does so
     * for a view built in code.
     */
    public SearchToolView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public SearchToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_tool_search_layout, this, true);

        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.searchToolView);
        // 0 is both the missing-attribute default and the "leave it" value, so onFinishInflate
        // applies only a positive input type.
        textType = localTypedArray.getInt(R.styleable.searchToolView_android_inputType, 0);
        hintText = localTypedArray.getString(R.styleable.searchToolView_table_text_hint);
        show_filter = localTypedArray.getBoolean(R.styleable.searchToolView_show_filter, false);
        localTypedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEtText = findViewById(R.id.search_editer);
        mBtnFilter = findViewById(R.id.search_filter);
        mBtnSearch = findViewById(R.id.search_search);

        if(!TextUtils.isEmpty(hintText)) {
            setHintText(hintText);
        }

        if(textType > 0) {
            setTextTpye(textType);
        }

        if (show_filter) {
            mBtnFilter.setVisibility(VISIBLE);
        } else {
            mBtnFilter.setVisibility(GONE);
        }

        // On the keyboard search action, the trimmed text is reported and is never null; with no
        // listener set, the action is ignored. Returning false leaves the action unconsumed, so
        // the editor's default handling still runs.
        mEtText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!(onSearchActionListener == null)) {
                        String mText = mEtText.getText().toString().trim();
                        onSearchActionListener.search(text, TextUtils.isEmpty(mText) ? "" : mText);
                    }
                }

                return false;
            }
        });
        // Forwards the field's own clear event. clearTextText sends the same callback, so both
        // ways of clearing reach one listener.
        mEtText.setOnTextClearListener(new ClearableEditText.OnTextClearListener() {
            @Override
            public void onTextClear() {
                if(null != onTextClearListener) {
                    onTextClearListener.onTextClear();
                }
            }
        });
    }

    public final void setHintText(String hintText) {
        mEtText.setHint(hintText);
    }

    public final void setHintText(int hintText) {
        mEtText.setHint(getResources().getString(hintText));
    }

    public final void setTextTpye(int textType) {
        mEtText.setInputType(textType);
    }

    public final void clearTextText() {
        mEtText.setText("");
        if(null != onTextClearListener) {
            onTextClearListener.onTextClear();
        }
    }

    public final ClearableEditText getmEtText() {
        return mEtText;
    }

    /**
     * Unlike the search callback, this value is not trimmed, so "  a " comes back with its spaces.
     */
    public final String getSearchTextValue() {
        String mText = mEtText.getText().toString();
        return TextUtils.isEmpty(mText) ? "" : mText;
    }

    /**
     * Null is ignored here and in the next setter, so a listener once set cannot be removed.
     */
    public void setOnTextClearListener(OnTextClearListener onTextClearListener) {
        if(null != onTextClearListener) {
            this.onTextClearListener = onTextClearListener;
        }
    }

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        if(null != onSearchActionListener) {
            this.onSearchActionListener = onSearchActionListener;
        }
    }

    /**
     * Setting a listener shows the filter button even when show_filter was false in XML; the
     * search setter below likewise shows its button.
     */
    public void setOnFilterClickListener(OnClickListener onClickListener) {
        if(null != onClickListener) {
            mBtnFilter.setVisibility(VISIBLE);
            mBtnFilter.setOnClickListener(onClickListener);
        }
    }

    public void setOnSearchClickListener(OnClickListener onClickListener) {
        if(null != onClickListener) {
            mBtnSearch.setVisibility(VISIBLE);
            mBtnSearch.setOnClickListener(onClickListener);
        }
    }

    public interface OnTextClearListener {
        void onTextClear();
    }

    /**
     * 键盘的回调接口
     */
    public interface OnSearchActionListener {
        /**
         * 执行搜索
         *
         * @param view
         * @param searchText
         */
        void search(View view, String searchText);
    }


}
