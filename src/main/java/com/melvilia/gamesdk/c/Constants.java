package com.melvilia.gamesdk.c;

/**
 * 常量：AndroidManifest meta-data 的 key 名称
 */
public class Constants {
    /**
     * 合作平台分配的 appId
     */
    public static final String APPID_NAME = "dy-app-id";
    /**
     * 合作平台分配的 appKey
     */
    public static final String APPKEY_NAME = "dy-app-key";
    /**
     * 微信 appId
     */
    public static final String WX_APPID_NAME = "dy-wx-app-id";
    /**
     * 微信 appKey
     */
    public static final String WX_APPKEY_NAME = "dy-wx-app-key";
}
