/*
 * Parses numbers leniently: whitespace is trimmed, and null, non-numeric or out-of-range input
 * becomes 0 instead of throwing.
 */
package com.melvilia.gameh5.utils;

public class StringUtils {

    /**
     * 解析整数，空值或非数字返回 0
     */
    public static int parseInt(String s) {
        try {
            if (s != null) {
                // For example " 42 " gives 42, while "4.2" or "3000000000" throws
                // NumberFormatException and ends up as 0.
                return Integer.parseInt(s.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 解析长整数，空值或非数字返回 0
     */
    public static long parseLong(String s) {
        try {
            if (s != null) {
                return Long.parseLong(s.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
