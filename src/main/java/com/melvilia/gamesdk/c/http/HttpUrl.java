/*
 * Stores the API base address derived from the game URL; Request prepends it to each path, so
 * changeHost must run first.
 */
package com.melvilia.gamesdk.c.http;

import com.melvilia.gamesdk.c.utils.CommonUtils;

/**
 * 接口域名
 */
public class HttpUrl {

    private static String baseUrl;

    /**
     * 依据游戏地址切换接口域名（保留 scheme://host）
     */
    public static void changeHost(String url) {
        baseUrl = CommonUtils.getHostByUrl(url);
    }

    static String getBaseUrl() {
        return baseUrl;
    }
}
