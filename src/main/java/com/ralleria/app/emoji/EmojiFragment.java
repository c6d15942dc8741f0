package com.ralleria.app.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;

/**
 * Input bar with a send button and a panel of emoji characters. Picking an emoji inserts it at
 * the cursor of the input; the last cell of the panel deletes one character. The host receives
 * the text through EmojiTextListener when send is tapped.
 */
public class EmojiFragment extends BaseFragment {

    /**
     * Implemented by the screen that hosts the input.
     */
    public interface EmojiTextListener {
        void onSendClick(String text);
    }

    /** A small fixed set of emoji code points. */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C,
            0x1F60E, 0x1F60F, 0x1F612, 0x1F614, 0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F633,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F44C, 0x1F389, 0x1F339, 0x2764, 0x2615,
            0x1F37A, 0x1F4B0, 0x1F4DE, 0x1F4C5, 0x1F3C6, 0x2705};
    private static final String DELETE_KEY = "\u232B";

    private EditText mEtInput;
    private GridView mGridEmoji;
    private View mBtnMore;

    private EmojiTextListener mListener;
    /** Kept until the view exists, since hosts may configure the fragment before it is shown. */
    private int mMoreVisibility = View.GONE;
    private View.OnClickListener mMoreClickListener;

    public void setEmojiTextListener(EmojiTextListener listener) {
        mListener = listener;
    }

    public void setButtonMoreVisibility(int visibility) {
        mMoreVisibility = visibility;
        if (mBtnMore != null) {
            mBtnMore.setVisibility(visibility);
        }
    }

    public void setButtonMoreClickListener(View.OnClickListener listener) {
        mMoreClickListener = listener;
        if (mBtnMore != null) {
            mBtnMore.setOnClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_emoji, container, false);
        mEtInput = (EditText) view.findViewById(R.id.emoji_et_input);
        mGridEmoji = (GridView) view.findViewById(R.id.emoji_grid);
        mBtnMore = view.findViewById(R.id.emoji_btn_more);
        mBtnMore.setVisibility(mMoreVisibility);
        mBtnMore.setOnClickListener(mMoreClickListener);
        view.findViewById(R.id.emoji_btn_toggle).setOnClickListener(this);
        view.findViewById(R.id.emoji_btn_send).setOnClickListener(this);
        // Typing again hides the panel so the keyboard and the panel never show together.
        mEtInput.setOnClickListener(this);

        String[] cells = new String[EMOJI.length + 1];
        for (int i = 0; i < EMOJI.length; i++) {
            cells[i] = new String(Character.toChars(EMOJI[i]));
        }
        cells[EMOJI.length] = DELETE_KEY;
        mGridEmoji.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.v3_grid_item_emoji, cells));
        mGridEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == EMOJI.length) {
                    mEtInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mEtInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                } else {
                    insert((String) parent.getItemAtPosition(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emoji_btn_toggle:
                if (isEmojiGridShown()) {
                    requestFocusInput();
                } else {
                    hideKeyboard();
                    mGridEmoji.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.emoji_btn_send:
                if (mListener != null) {
                    mListener.onSendClick(mEtInput.getText().toString());
                }
                break;
            case R.id.emoji_et_input:
                mGridEmoji.setVisibility(View.GONE);
                break;
        }
    }

    /** Replaces the selection, or inserts at the cursor when nothing is selected. */
    private void insert(String emoji) {
        Editable text = mEtInput.getText();
        int start = Math.max(0, Math.min(mEtInput.getSelectionStart(), mEtInput.getSelectionEnd()));
        int end = Math.max(0, Math.max(mEtInput.getSelectionStart(), mEtInput.getSelectionEnd()));
        text.replace(start, end, emoji);
    }

    private boolean isEmojiGridShown() {
        return mGridEmoji != null && mGridEmoji.getVisibility() == View.VISIBLE;
    }

    /** Focuses the input and opens the keyboard, closing the emoji panel. */
    public void requestFocusInput() {
        if (mEtInput == null) {
            return;
        }
        mGridEmoji.setVisibility(View.GONE);
        mEtInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) mEtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEtInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Opens the keyboard unless the user is picking from the emoji panel. */
    public void showKeyboardIfNoEmojiGrid() {
        if (!isEmojiGridShown()) {
            requestFocusInput();
        }
    }

    public void hideKeyboard() {
        if (mEtInput == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mEtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);
        }
    }

    /** Clears the input after a send and closes both the panel and the keyboard. */
    public void reset() {
        if (mEtInput == null) {
            return;
        }
        mEtInput.setText("");
        mGridEmoji.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Back first closes an open emoji panel (returns true); otherwise the host handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (isEmojiGridShown()) {
            mGridEmoji.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
