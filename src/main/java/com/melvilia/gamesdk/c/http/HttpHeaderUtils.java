/*
 * Keeps one shared map of common request parameters, filled once from the app id, game id, channel
 * and device id, with only oaid re-read from SPManager on every call. clear() empties it so the
 * next getCommonHeader rebuilds every entry.
 */
package com.melvilia.gamesdk.c.http;

import android.content.Context;

import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DeviceIdUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.gamesdk.m.OpenApiManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录、注册请求的公共参数
 */
public class HttpHeaderUtils {

    private static final Map<String, String> commonHeader = new HashMap<>();

    public static Map<String, String> getCommonHeader() {
        // Cached entries are built only while the map is empty, so a changed game id or channel
        // isn't seen until clear() is called.
        if (commonHeader.isEmpty()) {
            Context context = Utils.getApp();
            String channel = ChannelUtil.getMelviLiaSdkChannel(context);
            commonHeader.put("app_id", CommonUtils.getAppId());
            commonHeader.put("game_id", OpenApiManager.getInstance().getGameId());
            commonHeader.put("media_id", channel);
            commonHeader.put("channel", channel);
            commonHeader.put("device_id", DeviceIdUtils.getDeviceId(context));
        }
        // The same map instance is returned to every caller, so edits made by one caller stay in
        // the cache.
        commonHeader.put("oaid", SPManager.getValue(Utils.getApp(), "oaid", ""));
        return commonHeader;
    }

    public static void clear() {
        commonHeader.clear();
    }
}
