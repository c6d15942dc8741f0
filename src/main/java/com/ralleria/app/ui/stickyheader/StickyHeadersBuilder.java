package com.ralleria.app.ui.stickyheader;

import android.support.v7.widget.RecyclerView;

/**
 * Assembles a StickyHeadersItemDecoration. The item adapter and the header adapter are required;
 * the recycler view is needed only when a header click listener is set.
 */
public class StickyHeadersBuilder {

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private StickyHeadersAdapter headersAdapter;
    private OnHeaderClickListener headerClickListener;

    public StickyHeadersBuilder setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public StickyHeadersBuilder setStickyHeadersAdapter(StickyHeadersAdapter headersAdapter) {
        this.headersAdapter = headersAdapter;
        return this;
    }

    public StickyHeadersBuilder setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
        return this;
    }

    /**
     * Headers are painted over the items. The caller still adds the result to the recycler view.
     */
    public StickyHeadersItemDecoration build() {
        if (adapter == null || headersAdapter == null) {
            throw new IllegalStateException("adapter and sticky headers adapter are required");
        }
        StickyHeadersItemDecoration decoration = new StickyHeadersItemDecoration(adapter, headersAdapter, DrawOrder.OverItems);
        if (headerClickListener != null) {
            if (recyclerView == null) {
                throw new IllegalStateException("a recycler view is required for header clicks");
            }
            decoration.attachClickListener(recyclerView, headerClickListener);
        }
        return decoration;
    }
}
