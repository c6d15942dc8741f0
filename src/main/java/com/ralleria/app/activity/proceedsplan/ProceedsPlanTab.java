/*
 * Defines the four tabs of the proceeds-plan screen. Each tab pairs a list position with its
 * catalog code, operate type, search property, default keyword, search hint, title string and the
 * fragment class that shows it. getTabByIdx maps a position back to its tab. All four tabs share
 * the same fragment class, operate type 1 and client-name search, and differ only in index,
 * catalog and title.
 */
package com.ralleria.app.activity.proceedsplan;

import com.ralleria.app.R;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanListFragment;

public enum ProceedsPlanTab {
    PLAN(0, 113, 1, "client.name", "",
            R.string.hint_search_client_name, R.string.frame_title_proceedsplan_plan,
            ProceedsPlanListFragment.class),

    INVOICE(1, 114, 1, "client.name",
            "", R.string.hint_search_client_name,
            R.string.frame_title_proceedsplan_invoice, ProceedsPlanListFragment.class),

    UNFINISHED(2, 115, 1,
            "client.name", "", R.string.hint_search_client_name,
            R.string.frame_title_proceedsplan_unfinished, ProceedsPlanListFragment.class),

    FINISH(3, 116, 1, "client.name",
            "", R.string.hint_search_client_name,
            R.string.frame_title_proceedsplan_finish, ProceedsPlanListFragment.class);


    /**
     * Scans the constants in declaration order and returns the first whose idx matches. For
     * example, getTabByIdx(2) gives UNFINISHED, while an unknown index such as 7 or -1 falls back
     * to PLAN rather than null.
     */
    public static ProceedsPlanTab getTabByIdx(int idx) {
        for (ProceedsPlanTab item : ProceedsPlanTab.values()) {
            if (item.getIdx() == idx) return item;
        }
        return ProceedsPlanTab.PLAN;
    }

    private int idx;
    private Class<?> clz;
    private int title;
    private int catalog;
    private int operateType;
    private String property;
    private String keyword;
    private int searchHintText;

    /**
     * Arguments arrive in the order index, catalog, operateType, property, keyword,
     * searchHintText, title, clz. This differs from the field order, so new constants must follow
     * this parameter list.
     */
    ProceedsPlanTab(int index, int catalog, int operateType, String property, String keyword, int searchHintText, int title, Class<?> clz) {
        this.idx = index;
        this.clz = clz;
        this.setTitle(title);
        this.setCatalog(catalog);
        this.setOperateType(operateType);
        this.setProperty(property);
        this.setKeyword(keyword);
        this.setSearchHintText(searchHintText);

    }

    public Class<?> getClz() {
        return this.clz;
    }

    /**
     * Enum constants are single shared instances, so this and the other setters change the value
     * seen by every user of that constant for the rest of the process.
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
