/*
 * Defines the reservation list tabs, each carrying the settings a list page needs: a position
 * index, a catalog number, an operate type, a search property and keyword, a search hint resource,
 * a title resource and the fragment class to show. Each constant is built once through the
 * constructor, and getTabByIdx maps an index back to its constant. Because enum constants are
 * single shared instances, any setter call changes that tab for every caller in the process.
 */
package com.ralleria.app.activity.reservation;

import com.ralleria.app.R;
import com.ralleria.app.activity.reservation.fragment.ReservationListFragment;

public enum ReservationTab {
    /**
     * 按拜访计划列表
     */
    NORMAL                  (0, 51, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_reservation_plan, ReservationListFragment.class),
    APPOINTMENT             (1, 52, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_reservation_appointment, ReservationListFragment.class),
    CANCEL                  (2, 53, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_reservation_cancel, ReservationListFragment.class);

    private int idx;
    private int title;
    private int catalog;
    private int operateType;
    private String property;
    private String keyword;
    private int searchHintText;
    private Class<?> clz;

    /**
     * The title resource id comes second to last in the argument list but is stored first, through
     * setTitle.
     */
    ReservationTab(int idx, int catalogType, int operateType, String property, String keyword, int searchHintText, int titleResId, Class<?> clz) {
        this.idx = idx;
        this.clz = clz;
        setTitle(titleResId);
        setCatalog(catalogType);
        setOperateType(operateType);
        setProperty(property);
        setKeyword(keyword);
        setSearchHintText(searchHintText);
    }

    /**
     * Scans the constants in declaration order against their current index; an index that no
     * constant has, such as 5, falls back to NORMAL instead of returning null.
     */
    public static ReservationTab getTabByIdx(int idx) {
        for (ReservationTab item : ReservationTab.values()) {
            if (item.getIdx() == idx) {
                return item;
            }
        }
        return ReservationTab.NORMAL;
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
