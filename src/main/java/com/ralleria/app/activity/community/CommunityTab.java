/*
 * Defines three community tabs, each with a position index, catalog code, operate type, title
 * string resource and fragment class. getTabByIdx turns a position into its tab and falls back to
 * VISITMAN. The public setters change the shared enum constants for all callers.
 */
package com.ralleria.app.activity.community;

import com.ralleria.app.R;
import com.ralleria.app.activity.community.fragment.CommunityListFragment;

/**
 * Tab类别
 */
public enum CommunityTab {
    /**
     * Arguments in order: idx, catalog, operateType, title, fragment class.
     */
    USERS(0, 179, 1, R.string.frame_title_community_users, CommunityListFragment.class),
    VISITMAN(1, 178, 1, R.string.frame_title_community_visitman, CommunityListFragment.class),
    LINKMAN(2, 177, 1, R.string.frame_title_community_linkman, CommunityListFragment.class);

    private int idx;
    private int title;
    private int catalog;
    private int operateType;
    private Class<?> clz;

    private CommunityTab(int _idx, int _catalog,int _operateType, int _title, Class<?> _clz) {
        this.idx = _idx;
        this.clz = _clz;
        this.setCatalog(_catalog);
        this.setOperateType(_operateType);
        this.setTitle(_title);
    }

    /**
     * An unmatched index, for example -1, yields VISITMAN instead of null.
     */
    public static CommunityTab getTabByIdx(int _idx) {
        for (CommunityTab tab : values()) {
            if(tab.getIdx() == _idx)
                return tab;
        }
        return VISITMAN;
    }

    public Class<?> getClz() {
        return clz;
    }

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

}
