/*
 * Fragment showing a voice Button and an ImageButton for more actions, both taken from its layout.
 * The more button's visibility and click listener can be set before or after the view exists.
 * Before that, they are kept in fields and applied by initView; afterwards, they go straight to
 * the button. The voice touch listener is applied only in initView, and setVoiceBackground and
 * setVoiceText need the view to exist already.
 */
package com.ralleria.app.activity.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;

public class ToolbarVoiceFragment extends BaseFragment {

    private Button mBtnVoice;
    private ImageButton mBtnMore;

    /**
     * Read only in initView, so it must be set before onCreateView.
     */
    private View.OnTouchListener voiceTouchListener;

    /**
     * Pending visibility for the more button, used until the button exists; it defaults to GONE.
     */
    private int mMoreVisisable = View.GONE;
    private View.OnClickListener mMoreClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_tool_bar_voice, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBtnVoice = (Button) view.findViewById(R.id.btn_voice);
        // Setting a listener after this point does not reach the button.
        mBtnVoice.setOnTouchListener(voiceTouchListener);
        mBtnMore = (ImageButton) view.findViewById(R.id.btn_more);
        mBtnMore.setVisibility(mMoreVisisable);
        mBtnMore.setOnClickListener(mMoreClickListener);
    }

    public void setVoiceBackground(int res) {
        mBtnVoice.setBackgroundResource(res);
    }

    public void setVoiceText(int res) {
        mBtnVoice.setText(res);
    }

    public void setOnTouchVoiceListener(View.OnTouchListener lis) {
        voiceTouchListener = lis;
    }

    public void setButtonMoreVisibility(int visibility) {
        // After the view exists the change applies at once; before, it is stored for initView.
        if (mBtnMore != null) {
            mBtnMore.setVisibility(visibility);
        } else {
            mMoreVisisable = visibility;
        }
    }

    public void setButtonMoreClickListener(View.OnClickListener lis) {
        if (mBtnMore != null) {
            mBtnMore.setOnClickListener(lis);
        } else {
            mMoreClickListener = lis;
        }
    }

}
