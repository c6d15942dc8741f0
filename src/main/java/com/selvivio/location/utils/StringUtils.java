/*
 * Tells whether a string has non-whitespace content; null counts as empty.
 */
package com.selvivio.location.utils;

/**
 * 定位库内部使用的字符串工具
 */
public class StringUtils {

    /**
     * 非null且去掉首尾空白后不为空
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }
}
