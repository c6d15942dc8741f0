package com.ralleria.app.ui.IndexableView;

/**
 * Loose text matching for section indexes.
 */
public class StringMatcher {

    /**
     * True when every char of keyword appears in value in the same order, ignoring case. "A"
     * matches "ABC", "ac" matches "Abc", and an empty keyword matches anything. Null on either
     * side never matches.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        String v = value.toUpperCase();
        String k = keyword.toUpperCase();
        int from = 0;
        for (int i = 0; i < k.length(); i++) {
            int found = v.indexOf(k.charAt(i), from);
            if (found < 0) {
                return false;
            }
            from = found + 1;
        }
        return true;
    }
}
