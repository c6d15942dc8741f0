/*
 * Wraps a data list for a RecyclerView and appends one footer row whose look follows the load
 * state set with setState. Subclasses create and bind the rows; the base owns the footer, decides
 * when it appears, and sends row clicks to the listeners set on it. Each data change calls
 * notifyDataSetChanged, and so does a change of state.
 */
package com.ralleria.app.base.v2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralleria.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：数据列表加一个表示加载状态的尾部。
 * <br/>状态：1 可加载更多（显示加载中），2 没有更多，3 无数据，5 加载失败；其他值不显示尾部。
 * 子类用 {@link #onCreateItemView} 创建行视图，{@link #onCreateItemViewHolder} 创建 ViewHolder，
 * 在 {@link #onBindItemViewHolder} 中绑定 {@link #_data} 的数据。
 */
public abstract class RecycleBaseAdapter<T> extends RecyclerView.Adapter<RecycleBaseAdapter.ViewHolder> {

    private static final int STATE_LOAD_MORE = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_NO_DATA = 3;
    private static final int STATE_NETWORK_ERROR = 5;

    /** Apart from every row type and from RecyclerView's own invalid type (-1). */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected ArrayList<T> _data = new ArrayList<>();

    /**
     * Starts at 0, which matches no state constant, so a new adapter shows no footer until
     * setState is called.
     */
    private int state;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * One listener is shared by all rows and hands over only the clicked view, so a listener that
     * needs the position has to get it from that view.
     */
    private final View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v);
            }
        }
    };

    private final View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns false when no listener is set, so the long click is not consumed.
            return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(v);
        }
    };

    protected LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    protected abstract View onCreateItemView(ViewGroup parent, int viewType);

    protected abstract ViewHolder onCreateItemViewHolder(View view, int viewType);

    /**
     * Subclasses call super first: it routes the row's click and long click to the listeners set
     * on this adapter. Without such a listener the row keeps whatever its holder set up.
     */
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(mItemClick);
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(mItemLongClick);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is built here and never reaches subclasses, so onCreateItemView only sees row
        // types.
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(parent.getContext());
        }
        return onCreateItemViewHolder(onCreateItemView(parent, viewType), viewType);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        // The choice is made by holder class, not by position, so the footer binds from the
        // current state alone.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(state);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index just past the data is the footer, and every row is type 0; with 10 rows,
        // position 10 is the footer whenever getItemCount counts it.
        return position == _data.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public int getItemCount() {
        // Example: 10 rows in state 1 give 11 items; no rows in state 2 give 0; no rows in state 3
        // give 1, the empty note at position 0.
        return _data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The empty and error notes show even without rows; the more/no-more notes only below rows.
     */
    private boolean hasFooter() {
        switch (state) {
            case STATE_NO_DATA:
            case STATE_NETWORK_ERROR:
                return true;
            case STATE_LOAD_MORE:
            case STATE_NO_MORE:
                // With no rows these two states add nothing, so an empty list never shows a lone
                // spinner or no-more note.
                return !_data.isEmpty();
            default:
                return false;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Setting the same state again skips the full refresh.
        if (this.state != state) {
            this.state = state;
            notifyDataSetChanged();
        }
    }

    public int getDataSize() {
        return _data.size();
    }

    public ArrayList<T> getData() {
        // Returns the live list; changes made through it are not announced to the RecyclerView
        // until one of the notifying methods runs.
        return _data;
    }

    public T getItem(int position) {
        return position >= 0 && position < _data.size() ? _data.get(position) : null;
    }

    public void setData(ArrayList<T> data) {
        // Adopts the given list itself; null becomes an empty list, so the footer tests can rely
        // on _data existing.
        _data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            _data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addItem(T obj) {
        _data.add(obj);
        notifyDataSetChanged();
    }

    public void addItem(int position, T obj) {
        _data.add(position, obj);
        notifyDataSetChanged();
    }

    public void removeItem(T obj) {
        _data.remove(obj);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Removes by index; an index at or past the data size throws from ArrayList.
        _data.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final int viewType;

        public ViewHolder(int viewType, View view) {
            super(view);
            this.viewType = viewType;
        }
    }

    /**
     * The footer: a spinner while more rows load, otherwise a one-line note.
     */
    private static class FooterViewHolder extends ViewHolder {
        private final ProgressBar progress;
        private final TextView text;

        FooterViewHolder(Context context) {
            super(TYPE_FOOTER, new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            // 12dp converted to pixels; at density 2 this is 24px of padding, and the spinner
            // below is 48px square.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            root.setGravity(Gravity.CENTER);
            root.setPadding(pad, pad, pad, pad);
            // The root is built without a parent, so it needs RecyclerView params; full width lets
            // the centre gravity centre the content across the list.
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // no theme style: its platform spinner drawable is replaced by the app's own
            progress = new ProgressBar(context, null, 0);
            progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.ui_progress));
            progress.setIndeterminate(true);
            root.addView(progress, new LinearLayout.LayoutParams(2 * pad, 2 * pad));
            text = new TextView(context);
            text.setPadding(pad, 0, 0, 0);
            root.addView(text);
        }

        void bind(int state) {
            // The spinner shows only while more rows load; the other states show only text.
            progress.setVisibility(state == STATE_LOAD_MORE ? View.VISIBLE : View.GONE);
            switch (state) {
                case STATE_LOAD_MORE:
                    text.setText(R.string.loading);
                    break;
                case STATE_NO_MORE:
                    text.setText(R.string.ui_footer_no_more);
                    break;
                case STATE_NO_DATA:
                    text.setText(R.string.error_view_no_data);
                    break;
                // Covers state 5, because hasFooter lets no state other than 1, 2, 3 and 5 show
                // the footer.
                default:
                    text.setText(R.string.error_view_load_error);
                    break;
            }
        }
    }
}
