/*
 * Stores SDK settings as key-value pairs in one private SharedPreferences file, with string, int
 * and boolean overloads that share a name and are chosen by the value's type. The public constants
 * are the keys other classes use, such as the auto-login flag read by LoginUtils.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

public class SPManager {
    /**
     * Every overload reads and writes this one file, so the key constants must not clash across
     * types.
     */
    private final static String PREFERENCES_NAME = "dy_sdk_config";


    public final static String OAID = "oaid";
    //刷新时间
    public final static String REFRESH_TIME = "refresh_time";
    //手机号列表
    public final static String MOB_PHONE_NUMBER_LIST = "mob_phone_number_list";
    //是否同意用户协议
    public final static String AGREE_USER_PROTOCOL = "agree_user_protocol";
    //是否第一次使用
    public final static String IS_FIRST_USE = "is_first_use";
    //是否自动登录成功
    public final static String IS_AUTO_LOGIN_SUCCESS = "is_auto_login_success";

    /**
     * String
     */
    public static void saveValue(final Context context, String key, String value) {
        // commit writes synchronously and blocks until the value is on disk; the save methods do
        // not check for a null context.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
                edit().
                putString(key, value).
                commit();
    }

    /**
     * A null context returns the default without touching storage. Reading a key with a getter of
     * a different type than it was stored with makes SharedPreferences throw ClassCastException.
     */
    public static String getValue(final Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Int
     */
    public static void saveValue(final Context context, String key, int value) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
                edit().
                putInt(key, value).
                commit();
    }

    public static int getValue(final Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE).
                getInt(key, defValue);
    }

    /**
     * Boolean
     */
    public static void saveValue(final Context context, String key, boolean value) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
                edit().
                putBoolean(key, value).
                commit();
    }

    public static boolean getValue(final Context context, String key,
                                   final boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE).
                getBoolean(key, defaultValue);
    }


}
