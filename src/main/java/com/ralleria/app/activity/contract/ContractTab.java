/*
 * Describes the four tabs of the contract list. Each tab bundles its position, a catalog code, an
 * operate type, a default search property and keyword, a search hint and a title string resource,
 * and the fragment class that shows it. getTabByIdx turns a stored position back into a tab. The
 * setters change the single shared enum constant, so every later reader of that tab sees the
 * change.
 */
package com.ralleria.app.activity.contract;

import com.ralleria.app.R;
import com.ralleria.app.activity.contract.fragment.ContractListFragment;

public enum ContractTab {
    /**
     * Catalog codes do not follow tab position: positions 0 to 3 carry 98, 100, 99 and 101, so the
     * catalog cannot be derived from the position or ordinal.
     */
    NORMAL(0, 98, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_contract_normal,
            ContractListFragment.class),
    FINISH(1, 100, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_contract_finish,
            ContractListFragment.class),
    PAUSE(2, 99, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_contract_pause,
            ContractListFragment.class),
    CANCEL(3, 101, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_contract_cancel,
            ContractListFragment.class);

    private int idx;
    private int title;
    private int catalog;
    private int operateType;
    private int searchHintText;
    private String property;
    private String keyword;
    private Class<?> clz;

    /**
     * Arguments arrive in a different order from the field declarations: for FINISH, 100 goes to
     * catalog, the first string to property, and the hint resource comes before the title
     * resource.
     */
    ContractTab(int idx, int catalog, int operateType, String property, String keyword, int searchHintText,
                int title, Class<?> clz) {
        this.idx = idx;
        this.clz = clz;
        setTitle(title);
        setCatalog(catalog);
        setOperateType(operateType);
        setProperty(property);
        setKeyword(keyword);
        setSearchHintText(searchHintText);
    }

    /**
     * Scans values() in declaration order and returns the first tab whose current idx matches. An
     * unknown position such as 7 falls back to NORMAL instead of returning null.
     */
    public static ContractTab getTabByIdx(int idx) {
        for (ContractTab mProceedsPlanTab : ContractTab.values()) {
            if (mProceedsPlanTab.getIdx() == idx)
                return mProceedsPlanTab;
        }
        return NORMAL;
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
