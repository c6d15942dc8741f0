/*
 * Defines three community search tabs. Each one carries a position index, catalog code, operate
 * type, search property path, default keyword, hint and title string resources, and the fragment
 * class to show. getTabByIdx maps a position back to its tab. Enum constants are single shared
 * instances, and the public setters change them for every caller.
 */
package com.ralleria.app.activity.community;

import com.ralleria.app.R;
import com.ralleria.app.activity.community.fragment.CommunityListFragment;

/**
 * Tab类别
 */
public enum CommunitySearchTab {
    /**
     * Arguments in order: idx, catalog, operateType, property, keyword, search hint, title,
     * fragment class. The hint comes before the title.
     */
    USERS(0, 179, 1, "name", "", R.string.hint_search_name, R.string.frame_title_community_users, CommunityListFragment.class),
    VISITMAN(1, 178, 1, "business.client.name", "", R.string.hint_search_client_name, R.string.frame_title_community_visitman, CommunityListFragment.class),
    LINKMAN(2, 177, 1, "business.client.name", "", R.string.hint_search_client_name,R.string.frame_title_community_linkman, CommunityListFragment.class);

    private int idx;
    private int title;
    private int catalog;
    private int operateType;
    private String property;
    private String keyword;
    private int searchHintText;
    private Class<?> clz;

    /**
     * Stores idx and clz directly and sets the other fields through their setters.
     */
    private CommunitySearchTab(int _idx, int _catalog, int _operateType, String _property, String _keyword, int _searchHintText,  int _title, Class<?> _clz) {
        this.idx = _idx;
        this.clz = _clz;
        this.setTitle(_title);
        this.setCatalog(_catalog);
        this.setOperateType(_operateType);
        this.setProperty(_property);
        this.setKeyword(_keyword);
        this.setSearchHintText(_searchHintText);
    }

    /**
     * Linear scan over the constants. An unknown index such as 5 returns VISITMAN, never null.
     */
    public static CommunitySearchTab getTabByIdx(int _idx) {
        for (CommunitySearchTab tab : values()) {
            if(tab.getIdx() == _idx)
                return tab;
        }
        return VISITMAN;
    }

    public Class<?> getClz() {
        return clz;
    }

    /**
     * Like every setter here, this changes the shared constant everywhere it is used.
     */
    public void setClz(Class<?> clz) {
        this.clz = clz;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getCatalog() {
        return catalog;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSearchHintText() {
        return searchHintText;
    }

    public void setSearchHintText(int searchHintText) {
        this.searchHintText = searchHintText;
    }


}
