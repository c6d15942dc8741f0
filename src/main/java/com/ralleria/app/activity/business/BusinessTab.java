/*
 * Defines the three business list tabs: normal, success and fail. Each tab holds a position index,
 * a numeric catalog, an operate type, a search property and keyword, a search hint and a title
 * string resource, and the fragment class to show. All three use BusinessListFragment, with
 * property "client.name" and operate type 1, and differ in index, catalog and title. getTabByIdx
 * maps a tab position back to its constant.
 */
package com.ralleria.app.activity.business;

import com.ralleria.app.R;
import com.ralleria.app.activity.business.fragment.BusinessListFragment;

public enum BusinessTab {
    /**
     * Arguments follow the constructor order, not the field order: idx, catalog, operateType,
     * property, keyword, searchHintText, title, clz. For NORMAL, idx is 0, catalog 84 and title is
     * the normal-business string.
     */
    NORMAL(0, 84,1,"client.name","",R.string.hint_search_client_name,
            R.string.frame_title_business_normal, BusinessListFragment.class),
    SUCCESS(1, 85,1,"client.name","",R.string.hint_search_client_name,
            R.string.frame_title_business_success, BusinessListFragment.class),
    FAIL(2, 86,1,"client.name","",R.string.hint_search_client_name,
            R.string.frame_title_business_fail, BusinessListFragment.class);

    private int idx;
    private int title;
    private int catalog;
    private int operateType;
    private String property;
    private String keyword;
    private int searchHintText;
    private Class<?> clz;

    /**
     * title is the seventh argument but is stored after idx and clz; reordering these parameters
     * would silently swap int resources with catalog values.
     */
    BusinessTab(int idx, int catalog, int operateType, String property, String keyword, int searchHintText,
                int title, Class<?> clz) {
        this.idx = idx;
        this.clz = clz;
        this.setTitle(title);
        this.setCatalog(catalog);
        this.setOperateType(operateType);
        this.setProperty(property);
        this.setKeyword(keyword);
        this.setSearchHintText(searchHintText);
    }

    /**
     * Linear search over values(). For example, idx 2 returns FAIL, and an unmatched idx such as 5
     * falls back to NORMAL.
     */
    public static BusinessTab getTabByIdx(int idx) {
        for (BusinessTab tab : BusinessTab.values()) {
            if (tab.getIdx() == idx) {
                return tab;
            }
        }
        return NORMAL;
    }

    public Class<?> getClz() {
        return clz;
    }

    /**
     * Setters change the single shared enum constant, so a change is seen by every later user of
     * that tab.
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
