package com.selvivio.customwidget.toolview.bean;

/**
 * One way to search a list: key names the field the server searches (e.g. "client.name"), value is
 * the label shown in the menu and as the hint of the search box.
 */
public class SearchKey {
    private final String key;
    private final String value;

    public SearchKey(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
