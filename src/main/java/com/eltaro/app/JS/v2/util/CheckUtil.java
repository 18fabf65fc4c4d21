/*
 * Static format checks for phone numbers and parse status; the string checks return false on null
 * instead of throwing.
 */
package com.eltaro.app.JS.v2.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class CheckUtil {

    /**
     * 手机号码: 11 位, 1 开头, 第二位 3-9
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    /**
     * 号码: 1 开头的 11 位数字
     */
    public static boolean checkNumber(String number) {
        return number != null && Pattern.matches("^1\\d{10}$", number);
    }

    /**
     * 解析状态是否正常: 解析失败时状态为负数
     */
    public static boolean checkStatusOk(int status) {
        // ProBuf decoders set a negative status when parsing fails, so -20001 gives false and 0
        // gives true.
        return status >= 0;
    }
}
