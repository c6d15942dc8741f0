/*
 * Draws a row of five action buttons whose visibility, click listener and comment count can be set
 * at any time. The setters store each value in a field and apply it to the view only while mRoot
 * is set. onCreateView reapplies the stored state to each fresh view and onDestroyView clears
 * mRoot, so settings survive view recreation. Clicks are mapped back to a ToolAction by position.
 */
package com.ralleria.app.activity.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;

/**
 * 详情页底部操作栏：切换输入、写评论、语音评论、图片评论、查看评论（带评论数）。
 * <br/>Visibility, listener and count given before the view exists are kept and applied when it
 * is created. Every action starts hidden until the detail page shows it.
 */
public class ToolbarFragment extends BaseFragment {

    public enum ToolAction {
        ACTION_CHANGE, ACTION_WRITE_COMMENT, ACTION_VOICE_COMMENT, ACTION_PICTURE_COMMENT, ACTION_VIEW_COMMENT
    }

    public interface OnActionClickListener {
        void onActionClick(ToolAction action);
    }

    /** View id of each action, in ToolAction order. */
    private static final int[] ACTION_IDS = {R.id.ui_toolbar_change, R.id.ui_toolbar_write_comment,
            R.id.ui_toolbar_voice_comment, R.id.ui_toolbar_picture_comment, R.id.ui_toolbar_view_comment};

    /**
     * Indexed by ToolAction ordinal, parallel to ACTION_IDS.
     */
    private final boolean[] mVisible = new boolean[ACTION_IDS.length];
    private int mCommentCount;
    private OnActionClickListener mListener;
    private View mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.ui_fragment_detail_toolbar, container, false);
        for (int i = 0; i < ACTION_IDS.length; i++) {
            View action = mRoot.findViewById(ACTION_IDS[i]);
            // The fragment itself receives every action's click and sorts them out in onClick.
            action.setOnClickListener(this);
            action.setVisibility(mVisible[i] ? View.VISIBLE : View.GONE);
        }
        showCommentCount();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        mRoot = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ACTION_IDS.length; i++) {
            if (v.getId() == ACTION_IDS[i] && mListener != null) {
                // values()[i] relies on ACTION_IDS listing the views in enum order, so reordering
                // either one maps clicks to the wrong action.
                mListener.onActionClick(ToolAction.values()[i]);
            }
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    public void setActionVisiable(ToolAction action, boolean visible) {
        mVisible[action.ordinal()] = visible;
        if (mRoot != null) {
            mRoot.findViewById(ACTION_IDS[action.ordinal()]).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCommentCount(int count) {
        mCommentCount = count;
        showCommentCount();
    }

    private void showCommentCount() {
        // The count, for example 12, is formatted through the ui_toolbar_view_comment string into
        // the view-comment button's own text. Without a view it is only stored.
        if (mRoot != null) {
            ((TextView) mRoot.findViewById(R.id.ui_toolbar_view_comment))
                    .setText(getString(R.string.ui_toolbar_view_comment, mCommentCount));
        }
    }
}
