/*
 * Signs a parameter map. Keys are sorted and joined as k=v pairs ending in &, then key=secret is
 * appended, and the result is hashed with MD5 or, in one overload, HMAC-SHA256. All public methods
 * build their input through buildSignString, so the same map and key always give the same string.
 */
package com.melvilia.gamesdk.c.utils.encrypt;

import com.melvilia.gamesdk.c.http.xutils.common.util.MD5;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 参数签名：key 升序拼接 k=v&...&key=密钥
 */
public class SignUtil {

    /**
     * 订单签名：MD5 小写
     */
    public static String generateSignatureMelvilia(Map<String, String> data, String appKey) {
        return MD5.md5(buildSignString(data, appKey));
    }

    /**
     * MD5 小写签名，同 generateSignatureMelvilia
     */
    public static String generateSignature(Map<String, String> data, String key) {
        return generateSignatureMelvilia(data, key);
    }

    /**
     * signType 为 HMACSHA256 时使用 HMAC-SHA256（大写），否则 MD5
     */
    public static String generateSignature(Map<String, String> data, String key, String signType) throws Exception {
        String signString = buildSignString(data, key);
        // This is an exact, case-sensitive match; any other signType, including null, falls back
        // to MD5. The same key serves both as the HMAC secret and as the text appended to the
        // string.
        if ("HMACSHA256".equals(signType)) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            byte[] bytes = mac.doFinal(signString.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff gives a value from 0 to 255, printed as two uppercase hex digits, so
                // the 32-byte digest becomes 64 characters.
                sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
            }
            return sb.toString();
        }
        return MD5.md5(signString);
    }

    private static String buildSignString(Map<String, String> data, String key) {
        String[] keys = data.keySet().toArray(new String[0]);
        // Sorting uses natural String order, so uppercase keys come first. For example, {b=2, a=1,
        // c=null} with key k gives a=1&b=2&c=&key=k, and an empty map gives key=k.
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String value = data.get(k);
            sb.append(k).append('=').append(value == null ? "" : value).append('&');
        }
        sb.append("key=").append(key);
        return sb.toString();
    }
}
