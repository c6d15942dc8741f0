/*
 * Backs a scrolling list of contacts to pick from, with an optional checkbox on each row. The
 * selection is kept in three places: a map from row position to checked state, which is read when
 * a row is bound; a set of selected ids, seeded by the constructor and changed by taps; and a map
 * from id to contact, which builds the result. Loading data rebuilds the position map from the id
 * set, so ids chosen earlier show as checked. A row tap goes through the holder's click handler to
 * onItemChecked, which updates all three and tells an optional listener. As a SectionIndexer it
 * maps a letter string onto list positions.
 */
package com.ralleria.app.activity.linkman.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.activity.common.listeners.OnItemCheckedListener;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.LinkmanViewList;
import com.ralleria.app.model.entity.view.LinkmanView;
import com.ralleria.app.ui.IndexableView.StringMatcher;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人挑选器适配器
 */
public class LinkmanPickAdapter extends RecycleBaseAdapter<LinkmanView> implements OnItemCheckedListener, SectionIndexer {

    /**
     * checkbox开关
     */
    private boolean showChk = true;
    /**
     * 联系人列表复选框情况 第一个参数： 列表下标 第二个参数：是否选种
     */
    private Map<Integer, Boolean> checkedItems = new HashMap<>();
    /**
     * 联系人ID 主要是把选中的联系人Id记录下来
     */
    private Set<String> checkedIdSet = new HashSet<>();
    /**
     * 选中的联系人信息
     */
    private Map<String, LinkmanView> checkedItemMap = new HashMap<>();
    /**
     * 字母
     */
    private String mSections;
    /**
     * 选中的联系人数量
     */
    private long checkedNum;

    /**
     * Optional; onItemChecked checks it for null before calling it.
     */
    private OnCheckItemClickListener onCheckItemClickListener;

    /**
     * checkedNum takes the list size as given, so a duplicate id counts twice while the set keeps
     * it once. Preselected contacts enter checkedItemMap only when they later appear in loaded
     * data, so getSelectedLinkmanList returns no contact that was never loaded.
     */
    public LinkmanPickAdapter(String sectionLetter, List<String> checkedIds) {
        setHasStableIds(true);
        mSections = sectionLetter;
        if (checkedIds != null) {
            for (String id : checkedIds) {
                checkedIdSet.add(id);
            }
            checkedNum = checkedIds.size();
        }
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {

        return this.getLayoutInflater(parent.getContext()).inflate(R.layout.v3_list_cell_linkman_pick, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        // Passes the adapter in as the holder's OnItemCheckedListener, so each tap comes back to
        // onItemChecked.
        return new ViewHolder(viewType, view, this);
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ViewHolder viewHolder = (ViewHolder) holder;

        LinkmanView item = _data.get(position);

        viewHolder.mIvTextImage.getContext();

        viewHolder.mTvTextName.setText(item.getName());
        viewHolder.mTvTextName.setTag(item);

        if (StringUtils.isNotEmpty(item.getClientName())) {
            viewHolder.mTvTextRemark.setVisibility(View.VISIBLE);
            // 备注
            viewHolder.mTvTextRemark.setText(item.getClientName());
        } else {
            viewHolder.mTvTextRemark.setVisibility(View.GONE);
        }

        // 联系人头像(默认)
        viewHolder.mIvTextImage.setImageResource(R.drawable.ic_default_avatar);

        // 是否显示选择功能
        if (isShowChk()) {
            viewHolder.mCbTextChecked.setVisibility(View.VISIBLE);
            // The Boolean is unboxed, so this needs an entry for every position. setData, addData
            // and addItem(obj) add those entries while showChk is true.
            viewHolder.mCbTextChecked.setChecked(checkedItems.get(position));
        } else {
            viewHolder.mCbTextChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemChecked(int position, boolean checked) {
        //存放选中的item
        checkedItems.put(Integer.valueOf(position), Boolean.valueOf(checked));
        // The count changes by one per call. For example, with three ids preselected, checking a
        // fourth row reports 4 to the listener.
        if (checked) {
            checkedIdSet.add(getItem(position).getId());
            checkedNum++;
            checkedItemMap.put(getItem(position).getId(), getItem(position));
        } else {
            checkedIdSet.remove(getItem(position).getId());
            checkedNum--;
            checkedItemMap.remove(getItem(position).getId());
        }
        if (onCheckItemClickListener != null) {
            onCheckItemClickListener.onCheckItemClick(position, _data.get(position), checked, checkedNum);
        }
    }

    @Override
    public void setData(ArrayList<LinkmanView> data) {
        // Rebuilds the position map from index 0 for the new rows. checkedItemMap is not cleared
        // here, so contacts chosen from earlier data stay in the result.
        super.setData(data);
        if (isShowChk()) {
            checkedItems.clear();
            for (int i = 0; i < data.size(); i++) {
                boolean checked = checkedIdSet.contains(data.get(i).getId());
                checkedItems.put(Integer.valueOf(i), checked);
                if (checked) {
                    checkedItemMap.put(data.get(i).getId(), data.get(i));
                }
            }
        }
    }

    @Override
    public void addData(List<LinkmanView> data) {
        super.addData(data);
        if (isShowChk()) {
            // New rows are keyed after the existing ones, which assumes the map already has one
            // entry per loaded row. With 20 rows loaded, a batch of 5 gets keys 20 to 24.
            final int pre = checkedItems.size();
            for (int i = 0; i < data.size(); i++) {
                boolean checked = checkedIdSet.contains(data.get(i).getId());
                checkedItems.put(Integer.valueOf(pre + i), checked);
                if (checked) {
                    checkedItemMap.put(data.get(i).getId(), data.get(i));
                }
            }
        }
    }

    @Override
    public void addItem(LinkmanView obj) {
        super.addItem(obj);
        if (isShowChk()) {
            // The appended row takes the next free position key, the same way addData numbers its
            // batch.
            final int pre = checkedItems.size();
            boolean checked = checkedIdSet.contains(obj.getId());
            checkedItems.put(Integer.valueOf(pre), checked);
            if (checked) {
                checkedItemMap.put(obj.getId(), obj);
            }
        }
    }

    @Override
    public void addItem(int pos, LinkmanView obj) {
        // Inserting or removing rows would shift positions and leave the position-keyed checked
        // map out of step. So while checkboxes are shown these calls do nothing.
        if (!isShowChk()) {
            super.addItem(pos, obj);
        }
    }

    @Override
    public void removeItem(LinkmanView obj) {
        if (!isShowChk()) {
            super.removeItem(obj);
        }
    }

    @Override
    public void clear() {
        // Only the position map is emptied. The id set, the count and the chosen contacts keep the
        // selection.
        super.clear();
        checkedItems.clear();
    }

    @Override
    public Object[] getSections() {
        // Each character of the letter string becomes one section, so "#ABC" gives the four
        // sections "#", "A", "B" and "C".
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // If there is no item for current section, previous section will be
        // selected
        for (int i = section; i >= 0; i--) {
            // Returns the first row whose group header starts with the wanted character, compared
            // after upper-casing. If no row matches, the loop falls back through earlier sections,
            // and if none match at all it returns 0. The header must not be empty, because
            // charAt(0) is read.
            for (int j = 0; j < getDataSize(); j++) {
                // Section 0 matches any header starting with a digit from 0 to 9, not the first
                // character of the letter string.
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(
                                String.valueOf(getItem(j).getGroupHeader().charAt(0)).toUpperCase(),
                                String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(
                            String.valueOf(getItem(j).getGroupHeader().charAt(0)).toUpperCase(),
                            String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position is reported as being in section 0.
        return 0;
    }

    public boolean isShowChk() {
        return showChk;
    }

    /**
     * Only the flag changes; the position map is not rebuilt. Set it before setData so that the
     * map is filled when checkboxes are shown.
     */
    public void setShowChk(boolean isMultiChoice) {
        this.showChk = isMultiChoice;
    }

    public long getCheckedNum() {
        return checkedNum;
    }

    public interface OnCheckItemClickListener {
        void onCheckItemClick(int position, LinkmanView entity, boolean checked, long checkedNum);
    }

    public void setOnCheckItemClickListener(OnCheckItemClickListener onCheckItemClickListener) {
        this.onCheckItemClickListener = onCheckItemClickListener;
    }

    /**
     * Returns a copy of the chosen contacts, keyed by id so each appears once, sorted ascending by
     * their pinyin head using compareTo.
     */
    public LinkmanViewList getSelectedLinkmanList() {

        LinkmanViewList linkmanList = new LinkmanViewList();

        ArrayList<LinkmanView> linkmans = new ArrayList<>();
        for (LinkmanView item : checkedItemMap.values()) {
            linkmans.add(item);
        }

        Collections.sort(linkmans, new Comparator<LinkmanView>() {
            @Override
            public int compare(LinkmanView lhs, LinkmanView rhs) {
                return lhs.getPinYinHead().compareTo(rhs.getPinYinHead());
            }
        });
        linkmanList.setList(linkmans);

        return linkmanList;
    }

    private static class ViewHolder extends RecycleBaseAdapter.ViewHolder implements View.OnClickListener {

        private OnItemCheckedListener onItemCheckedListener;

        /**
         * 联系人图像
         */
        ImageView mIvTextImage;
        /**
         * 联系人姓名
         */
        TextView mTvTextName;
        /**
         * 联系人备注
         */
        TextView mTvTextRemark;
        /**
         * 联系人复选框
         */
        CheckBox mCbTextChecked;

        public ViewHolder(int viewType, View view, LinkmanPickAdapter adp) {
            super(viewType, view);

            mIvTextImage = (ImageView) view.findViewById(R.id.linkman_listitem_image);
            mTvTextName = (TextView) view.findViewById(R.id.linkman_listitem_name);
            mTvTextRemark = (TextView) view.findViewById(R.id.linkman_listitem_remark);
            mCbTextChecked = (CheckBox) view.findViewById(R.id.linkman_listitem_checked);
            onItemCheckedListener = adp;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Toggles the checkbox first, then reports its new state for the holder's current
            // position.
            mCbTextChecked.toggle();
            onItemCheckedListener.onItemChecked(getPosition(), mCbTextChecked.isChecked());
        }
    }
}
