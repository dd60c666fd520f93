/*
 * Static helpers for the phone-number module. post runs form POSTs one at a time on a shared
 * background thread and answers on the main thread. getString and putString use one private
 * preferences file, and isJson and parseJson classify replies. The remaining methods build a
 * device identifier string, an MD5 hex digest and manifest meta-data text. The executor is the
 * only state the class keeps, so requests run in the order they were submitted.
 */
package com.melvilia.mobhelper.pro.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.Request;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 取号工具类：网络请求、本地存储、设备标识
 */
public class MobUtils {

    private static final String TAG = "json";
    private static final String PREFERENCES_NAME = "dy_mob_helper";
    /**
     * One worker thread for the whole process, never shut down here, so a slow request delays
     * every later post.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 子线程表单 POST，主线程回调：成功回调返回内容，网络或 HTTP 错误回调 onFailure
     */
    public static void post(final String url, final Map<String, String> params, final HttpClient.ResponseCallback callback) {
        // Request.doPost blocks on the worker thread. Its body goes to onResponse; an
        // HttpException supplies its own code, any other exception leaves -1, and both are logged
        // before onFailure.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message;
                try {
                    final String body = Request.doPost(url, params);
                    // Callbacks are posted to the main looper so they may touch views; the null
                    // check runs there, so a null callback still sends the request.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(body);
                            }
                        }
                    });
                    // Skips the failure path below; without this return a successful call would
                    // also report onFailure.
                    return;
                } catch (HttpExceptionUtils.HttpException e) {
                    code = e.getCode();
                    message = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The code stays -1 here, and the message is null when the exception carries
                    // none.
                    message = e.getMessage();
                }
                Log.i(TAG, "post " + url + " failed: " + message);
                final int failCode = code;
                final String failMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(failCode, failMessage);
                        }
                    }
                });
            }
        });
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously and its boolean result is ignored, so a failed write goes
        // unnoticed and a main-thread caller waits for the disk.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * 是否为正常返回的 JSON 对象；带 status_code 且不为 200 的是错误返回
     */
    public static boolean isJson(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            // An object without status_code counts as normal. {"data":[]} and {"status_code":200}
            // give true; {"status_code":500} gives false, and so does {"status_code":"x"}, since
            // optInt yields 0. A JSON array or plain text fails in the constructor and also gives
            // false.
            return !jsonObject.has("status_code") || jsonObject.optInt("status_code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析 JSON，失败时返回空对象
     */
    public static JSONObject parseJson(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty object rather than null, so callers can call opt methods without checks
        // and get their defaults.
        return new JSONObject();
    }

    /**
     * 卡槽 slotIndex 的 IMEI，无权限或取不到时为 ""
     */
    public static String getImei(Context context, int slotIndex) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException from a missing phone-state permission is caught below and yields
            // "", as does a null IMEI.
            String imei = tm.getImei(slotIndex);
            if (imei != null) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备标识：IMEI1、IMEI2、ANDROID_ID 中能取到的，逗号分隔
     */
    public static String getDeviceIds(Context context) {
        List<String> ids = new ArrayList<>();
        String imei1 = getImei(context, 0);
        String imei2 = getImei(context, 1);
        if (!TextUtils.isEmpty(imei1)) {
            ids.add(imei1);
        }
        // The second slot is skipped when it repeats the first: IMEIs "111" and "111" with
        // ANDROID_ID "abc" give "111,abc".
        if (!TextUtils.isEmpty(imei2) && !imei2.equals(imei1)) {
            ids.add(imei2);
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                ids.add(androidId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when none of the three values could be read.
        return TextUtils.join(",", ids);
    }

    public static String md5(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0 to 255, so each byte prints as exactly two
            // lowercase hex digits and the result has 32 characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * 清单文件 meta-data，不存在时为 ""
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // toString also returns numeric meta-data, which the manifest parser stores as a
                // number, as text: a value of 123 gives "123". A missing package or key gives "".
                Object value = applicationInfo.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
