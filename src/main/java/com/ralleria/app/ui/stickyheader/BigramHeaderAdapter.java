/*
 * Supplies sticky section headers for a name list, grouping items by the first letter of their
 * header string. The header text is UserView's group header, or otherwise the pinyin head.
 * onBindViewHolder and getHeaderId make the same three-way choice, so labels and ids stay aligned.
 */
package com.ralleria.app.ui.stickyheader;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.model.entity.NameEntity;
import com.ralleria.app.model.entity.view.UserView;

import java.util.Arrays;
import java.util.List;

public class BigramHeaderAdapter<T extends NameEntity> implements StickyHeadersAdapter<BigramHeaderAdapter.ViewHolder> {
    private List<T> items;
    private char[] letters;

    /**
     * letters must be sorted ascending, since membership is tested with Arrays.binarySearch.
     */
    public BigramHeaderAdapter(char[] letters, List<T> items) {
        this.letters = letters;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_list_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder headerViewHolder, int position) {
        String temp = getHeaderString(position).toUpperCase();
        headerViewHolder.title.setText("*".equals(temp) ? "星标组" : Arrays.binarySearch(letters, temp.charAt(0)) < 0 ? "#" : temp.substring(0, 1).toUpperCase());
    }

    @Override
    public long getHeaderId(int position) {
        String temp = getHeaderString(position).toUpperCase();
        // A "*" header gets id 42 and a first character absent from letters gets 35. Otherwise the
        // id is the uppercase char code, e.g. "b" gives 66. Header strings must be non-empty,
        // because charAt(0) is read.
        return "*".equals(temp) ? 42 : Arrays.binarySearch(letters, temp.charAt(0)) < 0 ? 35 : temp.charAt(0);
    }

    private String getHeaderString(int position) {
        T item = items.get(position);
        return item instanceof UserView ? ((UserView) item).getGroupHeader() : item.getPinYinHead();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
