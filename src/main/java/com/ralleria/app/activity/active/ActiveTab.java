/*
 * Defines the three activity tabs, each pairing a position index, a catalog value, an operate
 * type, a title string resource and the fragment class that shows the tab. getTabByIdx maps a
 * position back to its tab.
 */
package com.ralleria.app.activity.active;

import com.ralleria.app.R;
import com.ralleria.app.activity.active.fragment.ActiveListFragment;

public enum ActiveTab {
    COMMENT(0, 193, 1, R.string.frame_title_activity_comment, ActiveListFragment.class),
    NOTIFY(1, 196, 1, R.string.frame_title_activity_notify, ActiveListFragment.class),
    TODO(2, 195, 1, R.string.frame_title_activity_todo, ActiveListFragment.class);

    ActiveTab(int idx, int catalog, int operateType, int title, Class<?> clz) {
        this.idx = idx;
        this.clz = clz;
        this.setCatalog(catalog);
        this.setOperateType(operateType);
        this.setTitle(title);
    }

    private Class<?> clz;
    private int idx;
    private int title;
    private int catalog;
    private int operateType;

    /**
     * Scans all constants in declaration order. An idx with no match, for example 5 or -1, returns
     * COMMENT rather than null.
     */
    public static ActiveTab getTabByIdx(int idx) {
        ActiveTab result = COMMENT;
        for (ActiveTab tab : ActiveTab.values()) {
            if (tab.getIdx() == idx) {
                result = tab;
                break;
            }
        }
        return result;
    }

    public Class<?> getClz() {
        return clz;
    }

    /**
     * Enum constants are single shared instances, so each setter here changes the value for every
     * caller that reads the same constant.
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
}
