/*
 * Resolves runtime settings: Mob key and secret, the game H5 URL, the Umeng channel and a CPS
 * value. When CommonUtils.isGetConfigByAndroidManifest allows it, these are read from manifest
 * meta-data. Otherwise they fall back to BuildConfig constants or an empty string.
 */
package com.melvilia.gameh5.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.gameh5.BuildConfig;

public class DyConfig {

    /**
     * Mob 的 AppKey。
     */
    public static String getMobAppKey(Context context) {
        String result = "";
        if (CommonUtils.isGetConfigByAndroidManifest(context)) {
            result = CommonUtils.getAppMetaData(context, "Mob-AppKey");
            // Only a leading backslash triggers the replace, but then every backslash is removed,
            // so "\12\34" becomes "1234".
            if (!TextUtils.isEmpty(result) && result.startsWith("\\")) {
                result = result.replace("\\", "");
            }
        }
        return result;
    }

    /**
     * Mob 的 AppSecret。
     */
    public static String getMobAppSecret(Context context) {
        String result = "";
        if (CommonUtils.isGetConfigByAndroidManifest(context)) {
            result = CommonUtils.getAppMetaData(context, "Mob-AppSecret");
        }
        return result;
    }

    public static String getGameH5Url(Context context) {
        // Once manifest reading is enabled, this default is replaced even if the meta-data comes
        // back empty.
        String result = BuildConfig.h5_url;
        if (CommonUtils.isGetConfigByAndroidManifest(context)) {
            result = CommonUtils.getAppMetaData(context, "dy-game-h5-url");
            if (!TextUtils.isEmpty(result)) {
                // Every "#" becomes "&", so "a?x=1#y=2" turns into "a?x=1&y=2".
                result = result.replace("#", "&");
            }
        }
        return result;
    }

    public static String getUmengChannel(Context context) {
        String result = BuildConfig.umengChannel;
        if (CommonUtils.isGetConfigByAndroidManifest(context)) {
            result = CommonUtils.getAppMetaData(context, "dy-game-channel");
        }
        return result;
    }

    public static String getCps(Context context) {
        // Unlike the other getters, this reads meta-data without checking the manifest flag, and
        // the literal "dy-game-h5-url-value" is treated the same as a missing value.
        String result =  CommonUtils.getAppMetaData(context, "dy-game-cps");
        if (TextUtils.isEmpty(result) || result.equals("dy-game-h5-url-value")) {
            result = "";
        }
        return result;
    }
}
