/*
 * Supplies two configuration strings read from the app's manifest meta-data through
 * CommonUtils.getAppMetaData, using the Application stored by Utils, so Utils.init must have run
 * first. One lazily created instance is shared, and getInstance is synchronized so concurrent
 * first calls create only one. Nothing is cached: each getter looks its value up again.
 */
package com.melvilia.gamesdk.c.utils;

import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;

/**
 * 全局配置（客服QQ、用户协议地址），读取自 manifest meta-data
 */
public class GlobalConfigManager {
    private static final String QQ_KEFU_NUM_KEY = "dy-qq-kefu-num";
    private static final String USER_PROTOCOL_URL_KEY = "dy-user-protocol-url";

    private static GlobalConfigManager instance;

    private GlobalConfigManager() {
    }

    public static synchronized GlobalConfigManager getInstance() {
        if (instance == null) {
            instance = new GlobalConfigManager();
        }
        return instance;
    }

    /**
     * 客服QQ号
     */
    public String getQqKefuNum() {
        return CommonUtils.getAppMetaData(Utils.getApp(), QQ_KEFU_NUM_KEY);
    }

    /**
     * 用户协议及隐私协议地址
     */
    public String getUserPrivateProtocol() {
        return CommonUtils.getAppMetaData(Utils.getApp(), USER_PROTOCOL_URL_KEY);
    }
}
