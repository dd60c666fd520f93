/*
 * Gathers device IDs, app name and package, screen size, SIM and network state, uptime, OS and
 * build details, channel, Android ID and serial into a string map. It signs that map with
 * SignUtil, keyed by the package name, and adds the result as "sign". The map is returned as a
 * JSON object string. It reads DyApplication.getContext, so it needs the application's onCreate to
 * have run.
 */
package com.melvilia.gameh5.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.melvilia.gameh5.BuildConfig;
import com.melvilia.gameh5.DyApplication;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.DeviceIdUtils;
import com.melvilia.gamesdk.c.utils.encrypt.SignUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceInfoUtils {

    public static String getDeviceInfoJson() {
        HashMap<String, String> reqBody = new HashMap<>();
        // Any exception stops collection where it happens; the entries gathered so far are still
        // returned as JSON, but without a "sign" entry.
        try {
            Context context = DyApplication.getContext();
            String deviceId = DeviceIdUtils.getDeviceIds(context);
            reqBody.put("device_ids", deviceId);
            //添加应用名称和包名
            reqBody.put("gameName", CommonUtils.getAppName());
            String AppPackageName = CommonUtils.getAppPackageName();
            reqBody.put("gamePackageName", AppPackageName);
            // Width then height, for example "1080*2400".
            String dpi = ScreenUtils.getScreenWidth(context) + "*" + ScreenUtils.getScreenHeight(context);
            reqBody.put("dpi", dpi);  // 设备分辨率，宽*高
            reqBody.put("hasSim", CommonUtils.hasSimCard() + "");   // 是否有卡
            reqBody.put("networkType", NetworkUtils.getNetworkState(context) + "");
            reqBody.put("bootTime", SystemClock.elapsedRealtime() + ""); // 开机时长
            reqBody.put("os", "Android"); // 手机平台
            reqBody.put("systemVersion", Build.VERSION.RELEASE);  // 手机版本号
            reqBody.put("systemModel", Build.MODEL);  // 手机机型
            reqBody.put("deviceBrand", Build.BRAND);  // 手机品牌
            reqBody.put("media_id", ChannelUtil.getMelviLiaSdkChannel(context));
            reqBody.put("androidId", DeviceIdUtils.getAndroidId(context));  // android id


            reqBody.put("serial", DeviceIdUtils.getSerial());
            reqBody.put("appVersion", BuildConfig.VERSION_NAME);
            // The signature covers only the entries put before this line, so any new field must be
            // added above it to be signed.
            String sign = SignUtil.generateSignature(reqBody, AppPackageName);
            reqBody.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A HashMap has no fixed key order, so the JSON field order can vary between calls.
        return new JSONObject(reqBody).toString();
    }
}
