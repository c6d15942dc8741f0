/*
 * Checks that a push tag or alias is non-blank and contains only letters, digits, underscores,
 * hyphens and CJK ideographs.
 */
package com.ralleria.app.utils;

import java.util.regex.Pattern;

public class JPushUtils {
    private static final Pattern emailer = Pattern.compile("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$");

    /**
     * 字母、数字、下划线、减号、汉字
     */
    public static boolean isValidTagAndAlias(String s) {
        if (s == null || s.trim().length() == 0) {
            return false;
        }

        return emailer.matcher(s).matches();
    }
}
