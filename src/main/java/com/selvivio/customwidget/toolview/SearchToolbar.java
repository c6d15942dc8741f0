/*
 * Provides a search bar in which a selectable key, shown as the field's hint, goes with the typed
 * text. The constructor inflates the layout and binds the children, and the view then acts as
 * listener for both buttons, the keyboard action and the field's clear event. Every event goes to
 * one SearchToolbarEventsListener. Both search paths end in search(), which pairs the current key
 * with the trimmed text.
 */
package com.selvivio.customwidget.toolview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivio.customwidget.R;
import com.selvivio.customwidget.textview.ClearableEditText;
import com.selvivio.customwidget.toolview.bean.SearchKey;

public class SearchToolbar extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener, ClearableEditText.OnTextClearListener {
    private ClearableEditText mEtText;
    private Button mBtnSearchKey;
    private Button mBtnSearch;
    private SearchKey mSearchKey;
    private SearchToolbarEventsListener mListener;

    public SearchToolbar(Context context) {
        this(context, null);
    }

    /**
     * Views are bound here rather than in onFinishInflate, so getters and setters work right after
     * construction, whether the view is built in code or from XML.
     */
    public SearchToolbar(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        LayoutInflater.from(context).inflate(R.layout.widget_search_toolbar, this, true);
        bindViews();
    }

    private void bindViews() {
        mEtText = this.findViewById(R.id.search_editer);
        mBtnSearchKey = this.findViewById(R.id.search_key);
        mBtnSearch = this.findViewById(R.id.search_search);

        mBtnSearchKey.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);

        mEtText.setOnEditorActionListener(this);
        mEtText.setOnTextClearListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on which button was clicked; with no listener set, a click does nothing.
        if(v.equals(mBtnSearchKey)) {
            if(mListener != null) {
                mListener.onSearchKeyClick(v);
            }
        } else if(v.equals(mBtnSearch)) {
            if(mListener != null) {
                search();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            if(mListener != null) {
                search();
            }
        }
        // false leaves the action unconsumed, so the editor's default handling still runs.
        return false;
    }

    @Override
    public final void onTextClear() {
        if(mListener != null) {
            mListener.onTextClear();
        }
    }

    public final ClearableEditText getMEtText() {
        return mEtText;
    }

    public final String getMEtTextValue() {
        String text = mEtText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? "" : text;
    }

    public void setSearchToolbarEventsListener(SearchToolbarEventsListener listener) {
        if(listener != null) {
            mListener = listener;
        }
    }

    public final void clearTextText() {
        mEtText.setText("");
        if(mListener != null) {
            mListener.onTextClear();
        }
    }

    /**
     * With no key chosen, the key passed is "" and the text is trimmed: typing " abc " gives ("",
     * "abc").
     */
    public final void search() {
        if(mListener != null) {
            mListener.onSearch(mSearchKey == null ? "" : mSearchKey.getKey(), getMEtTextValue());
        }
    }


    public final void setSearchKeyData(SearchKey searchKey, boolean isShowSearchKey) {
        this.changeSearchKey(searchKey);
        mBtnSearchKey.setVisibility(isShowSearchKey ? VISIBLE : GONE);
    }

    /**
     * searchKey must not be null, since its value is read at once for the hint; search() reads the
     * stored key only when it runs.
     */
    public final void changeSearchKey(SearchKey searchKey) {
        mSearchKey = searchKey;
        mEtText.setHint(searchKey.getValue());
    }

    public static interface SearchToolbarEventsListener {
        void onSearchKeyClick(View view);
        void onSearch(String key, String text);
        void onTextClear();
    }
}
