/*
 * Contract for creating and binding header view holders and for giving each list position a header
 * id.
 */
package com.ralleria.app.ui.stickyheader;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeadersAdapter<HVH extends RecyclerView.ViewHolder> {
    HVH onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(HVH holder, int position);

    long getHeaderId(int position);
}
