/*
 * Reads the server's response envelope and plain JSON strings. Every method catches parse errors,
 * prints them and returns a fallback instead of throwing: false, an empty object or array, or the
 * raw body.
 */
package com.melvilia.gamesdk.c.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端返回解析工具类，返回格式 {"code":200,"message":"...","data":...}
 */
public class JSONUtils {
    private static final int CODE_OK = 200;

    /**
     * code == 200（数字或字符串）时为成功
     */
    public static boolean isResponseOK(String body) {
        try {
            // optInt also converts a numeric string, so {"code":"200"} counts as success. A
            // missing or non-numeric code becomes -1 and fails, as does any body that is not a
            // JSON object.
            return new JSONObject(body).optInt("code", -1) == CODE_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * data 对象，不存在时返回空对象
     */
    public static JSONObject formatJSONObjectWithData(String body) {
        try {
            // optJSONObject yields null when data is absent or is not an object (for example an
            // array), so both cases fall through to a new empty object.
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data != null) {
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * data 数组，不存在时返回空数组
     */
    public static JSONArray formatJSONArray(String body) {
        try {
            JSONArray data = new JSONObject(body).optJSONArray("data");
            if (data != null) {
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * 解析 JSON 字符串，失败时返回空对象
     */
    public static JSONObject formatJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * 提示文字 "(code)message"
     */
    public static String getMessageWithCode(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // Example: {"code":500,"message":"busy"} gives "(500)busy". Missing fields become
            // empty text, giving "()".
            return "(" + jsonObject.optString("code") + ")" + jsonObject.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A body that is not JSON is returned unchanged as the message.
        return body;
    }
}
