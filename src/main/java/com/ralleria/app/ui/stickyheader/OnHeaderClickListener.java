package com.ralleria.app.ui.stickyheader;

import android.view.View;

/**
 * Callback interface to inform clients about header clicks.
 */
public interface OnHeaderClickListener {

    /**
     * Called when a header is clicked.
     *
     * @param header   The header item view that was clicked.
     * @param headerId The id of the header view that was clicked.
     */
    void onHeaderClick(View header, long headerId);
}
