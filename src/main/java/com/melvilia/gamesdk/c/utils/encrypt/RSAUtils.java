/*
 * Encrypts strings with a lazily built XRsa instance and signs request maps. The XRsa is created
 * once from a fixed key string and the MD5 of the public key, then kept in a static field.
 * encryptStr creates it on first use. mapWithSign puts an HMACSHA256 signature into the map under
 * "sign". Exceptions are printed and swallowed: encryption yields "" and the map stays unsigned.
 */
package com.melvilia.gamesdk.c.utils.encrypt;

import com.melvilia.gamesdk.c.http.xutils.common.util.MD5;
import com.melvilia.gamesdk.c.utils.CommonUtils;

import java.util.Map;

/**
 * 描述：rsa加密
 */
public class RSAUtils {
    //公钥
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDymP7AshSZpfXMKbI9EXYIqTBN1u5aI0dIx2zjXHPhehAfO/FT4rzfSDDbwEvarlBvIvxQE+Zi7kMam5nFohay/dsw5jYlRpNG7I6G6GzgnghjH/7d7F3InVQnhEwL1p7zsmSv8xiSZgTIpSBmIsnVRRYghdNt8jVVYTFgQuXmRwIDAQAB";

    /**
     * Stays null until init runs and is reused by every later encryption.
     */
    private static XRsa xRsa;

    /**
     * 确保app内存中第一次进行的初始化
     */
    protected static void init() {
        // Repeated calls keep the existing instance and do not rebuild it.
        if (xRsa == null) {
            String publicKeyInfo = getPublicKey();
            // XRsa receives the MD5 of the public key string, not the key itself.
            String publicKeyMd5 = MD5.md5(publicKeyInfo);
            xRsa = new XRsa(getAppIdWithAppName(), publicKeyMd5);
        }
    }

    /**
     * 加密字符串
     */
    protected static String encryptStr(String s) {
        if (xRsa == null) {
            init();
        }
        try {
            return xRsa.publicEncrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any encryption exception falls through to an empty string.
        return "";
    }

    //给map进行加签
    protected static void mapWithSign(Map<String, String> requestMap, String appKey) {
        try {
            // The signature is computed before "sign" is added.
            String sign = SignUtil.generateSignature(requestMap, getSignKey(appKey), "HMACSHA256");
            requestMap.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static String getSignKey(String appKey) {
        try {
            // The key is the MD5 of app id, "DY" and app key joined together; for example, id
            // "100" and key "abc" hash "100DYabc".
            return MD5.md5(CommonUtils.getAppId()+"DY"+CommonUtils.getAppKey());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * This constant is passed as XRsa's first constructor argument.
     */
    protected static String getAppIdWithAppName() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsBLrIF6VTJhdXpZL05101nxERAG9uEam9lARNR1fJMKh4lPxRG4VbCsI0obx3jvpEQOu0T54GkHrVWgita4Ip0VwLkgpB1+uDmKT0nUKsFz0DSXkb3qD035nwlUhrO3N6ECyxlWp+tmcD+KbhqdsQYavtkmTwMdFamJF0e9avrZWg3b/OposOkQCm1/4kGrB+RcSweaKzoZl7CGZgjiokS8uoND4EfyEqQYJQpj5rgaTx9JHfR305ZUPpAkqoZbtQAsKq6fdssh4jrGf0FbAdmktClpSkL4Q2LCvhoiGllcb+adXd/hdjXTbaZdodY/AMsmCDyk/sajnLUk8c19IpwIDAQAB";
    }

    protected static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
