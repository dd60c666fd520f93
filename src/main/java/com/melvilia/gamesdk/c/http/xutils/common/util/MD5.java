/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.melvilia.gamesdk.c.http.xutils.common.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回小写十六进制字符串
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            return toHexString(bytes);
        } catch (Exception e) {
            // Errors, including a null input, end here and the method returns an empty string.
            e.printStackTrace();
        }
        return "";
    }

    private static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift drops sign-extension bits, e.g. byte 0xAB (-85) gives 'a'
            // then 'b'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
