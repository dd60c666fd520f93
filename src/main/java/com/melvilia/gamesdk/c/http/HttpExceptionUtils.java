/*
 * Turns a request failure into a numeric code plus a user-facing message, either as text like
 * (code)message or as a JSON object. The code is the HTTP status for HttpException, -2 for a
 * socket timeout and -1 otherwise; the message is one of four fixed strings.
 */
package com.melvilia.gamesdk.c.http;

import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 网络异常转换为提示文字和 json
 */
public class HttpExceptionUtils {

    /**
     * 服务端返回非 2xx 状态码
     */
    public static class HttpException extends Exception {
        private int code;

        public HttpException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * ex may be null: no instanceof test matches, so it yields -1.
     */
    private static int getExCode(Throwable ex) {
        if (ex instanceof HttpException) {
            return ((HttpException) ex).getCode();
        }
        if (ex instanceof SocketTimeoutException) {
            return -2;
        }
        return -1;
    }

    private static String getExMessage(Throwable ex) {
        if (ex instanceof HttpException) {
            return "服务器异常，请稍后再试！";
        }
        // SocketTimeoutException is itself an IOException, so this check must stay above the
        // IOException one or timeouts would get the connection-failure text.
        if (ex instanceof SocketTimeoutException) {
            return "请求超时，请稍后再试！";
        }
        if (ex instanceof IOException) {
            return "网络连接失败，请检查网络！";
        }
        return "请求失败，请稍后再试！";
    }

    /**
     * (code)message
     */
    public static String getExMessageWithCode(Throwable ex) {
        // E.g. an HttpException with code 404 gives "(404)" followed by the server-error message.
        return "(" + getExCode(ex) + ")" + getExMessage(ex);
    }

    /**
     * {"code":code,"message":message}
     */
    public static String exceptionToJson(Throwable ex) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", getExCode(ex));
            json.put("message", getExMessage(ex));
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback if building the JSON fails: code -1 with an empty message.
        return "{\"code\":-1,\"message\":\"\"}";
    }
}
