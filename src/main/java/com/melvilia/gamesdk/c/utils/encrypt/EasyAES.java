/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns Base64 text without line
 * breaks. The key is sized once, in the constructor. A new Cipher is built on each encrypt call,
 * so no cipher state carries between calls.
 */
package com.melvilia.gamesdk.c.utils.encrypt;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加密，输出 Base64 (NO_WRAP)
 */
public class EasyAES {

    private final byte[] key;
    private final byte[] iv;

    /**
     * @param key  密钥，UTF-8 字节不足 bit/8 补 0，超出截断
     * @param bit  密钥位数 128/192/256
     * @param iv   16 位向量
     */
    public EasyAES(String key, int bit, String iv) {
        // Example: key "abc" with bit 128 gives 16 bytes: the 3 key bytes followed by 13 zero
        // bytes.
        this.key = Arrays.copyOf(getBytes(key), bit / 8);
        // The IV bytes are used as given, without padding or truncation.
        this.iv = getBytes(iv);
    }

    public String encrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(getBytes(str));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as an IV length the cipher rejects, yields an empty string rather than
        // an exception.
        return "";
    }

    private static byte[] getBytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }
}
