/*
 * Reads the channel from manifest meta-data and caches it in a static field. A missing value is
 * not cached, so it is looked up again each call and returned as "".
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

/**
 * 渠道工具类
 */
public class ChannelUtil {
    private static final String CHANNEL_KEY = "dy-game-channel";
    private static String channel;

    /**
     * 获取渠道号（manifest meta-data "dy-game-channel"），读取一次后缓存
     */
    public static String getMelviLiaSdkChannel(Context context) {
        if (channel == null) {
            channel = CommonUtils.getAppMetaData(context, CHANNEL_KEY);
        }
        return channel == null ? "" : channel;
    }
}
