package com.ralleria.app.ui.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralleria.app.base.v2.RecycleBaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves room for a header above the first item of every group and draws it there. The header of
 * the group at the top of the list stays pinned until the next group's header pushes it up.
 * Groups are runs of adjacent positions with the same header id.
 */
public class StickyHeadersItemDecoration extends RecyclerView.ItemDecoration {

    private final RecyclerView.Adapter adapter;
    @SuppressWarnings("rawtypes")
    private final StickyHeadersAdapter headersAdapter;
    private final DrawOrder drawOrder;
    /** Built header holders by header id; a header only depends on its id. */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    /** Where each header was last drawn, by header id, for click detection. */
    private final Map<Long, Rect> drawn = new HashMap<>();

    StickyHeadersItemDecoration(RecyclerView.Adapter adapter, StickyHeadersAdapter headersAdapter, DrawOrder drawOrder) {
        this.adapter = adapter;
        this.headersAdapter = headersAdapter;
        this.drawOrder = drawOrder;
        // Any data change may change group boundaries, so the built headers are dropped.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headers.clear();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                headers.clear();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                headers.clear();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                headers.clear();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                headers.clear();
            }
        });
    }

    void attachClickListener(RecyclerView recyclerView, final OnHeaderClickListener listener) {
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        for (Map.Entry<Long, Rect> entry : drawn.entrySet()) {
                            if (entry.getValue().contains((int) e.getX(), (int) e.getY())) {
                                RecyclerView.ViewHolder holder = headers.get(entry.getKey());
                                listener.onHeaderClick(holder != null ? holder.itemView : null, entry.getKey());
                                return true;
                            }
                        }
                        return false;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A tap on a header is consumed, so the item under it gets no click.
                return detector.onTouchEvent(e);
            }
        });
    }

    /**
     * Rows past the data (such as a load-more footer) have no header.
     */
    private int dataCount() {
        return adapter instanceof RecycleBaseAdapter ? ((RecycleBaseAdapter) adapter).getDataSize() : adapter.getItemCount();
    }

    private boolean isFirstInGroup(int position) {
        return position == 0 || headersAdapter.getHeaderId(position) != headersAdapter.getHeaderId(position - 1);
    }

    /**
     * Measured again whenever the list's width has changed, e.g. after the first layout pass.
     */
    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = headersAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = headersAdapter.onCreateViewHolder(parent);
            headersAdapter.onBindViewHolder(holder, position);
            headers.put(id, holder);
        }
        View header = holder.itemView;
        int parentWidth = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
        int width = Math.max(parentWidth - parent.getPaddingLeft() - parent.getPaddingRight(), 0);
        if (header.isLayoutRequested() || header.getWidth() != width) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position < dataCount() && isFirstInGroup(position)) {
            outRect.set(0, getHeader(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawOrder == DrawOrder.UnderItems) {
            drawHeaders(c, parent);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawOrder == DrawOrder.OverItems) {
            drawHeaders(c, parent);
        }
    }

    private void drawHeaders(Canvas canvas, RecyclerView parent) {
        drawn.clear();
        int count = dataCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= count) {
                continue;
            }
            // Only the top visible child and the first item of each group carry a header.
            if (i != 0 && !isFirstInGroup(position)) {
                continue;
            }
            long id = headersAdapter.getHeaderId(position);
            View header = getHeader(parent, position);
            int height = header.getHeight();
            int top = Math.max(parent.getPaddingTop(), child.getTop() - height);
            // The pinned header is pushed up by the bottom of its group's last visible item.
            for (int j = i + 1; j < childCount; j++) {
                int next = parent.getChildAdapterPosition(parent.getChildAt(j));
                if (next != RecyclerView.NO_POSITION && next < count && headersAdapter.getHeaderId(next) != id) {
                    top = Math.min(top, parent.getChildAt(j - 1).getBottom() - height);
                    break;
                }
            }
            int left = parent.getPaddingLeft();
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
            drawn.put(id, new Rect(left, top, left + header.getWidth(), top + height));
        }
    }
}
