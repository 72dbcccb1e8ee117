/*
 * Blank checks that accept any object and judge it by its string form.
 */
package com.quaralia.sso.client.util;

/**
 * 功能描述:字符串工具类
 */
public class StringUtil {

    /**
     * null或只含空白字符时为空；非字符串对象按其toString判断
     */
    public static boolean isBlank(Object value) {
        // trim strips every character up to the space character, so tabs and newlines count as
        // blank.
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
