package com.selvivio.customwidget.toolview.bean;

/**
 * One sort order of a list: the field to sort by, the direction ("asc" or "desc") and the label
 * shown in the sort menu.
 */
public class SearchOrder {
    private final String orderBy;
    private final String orderType;
    private final String value;

    public SearchOrder(String orderBy, String orderType, String value) {
        this.orderBy = orderBy;
        this.orderType = orderType;
        this.value = value;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getValue() {
        return value;
    }
}
