/*
 * Starts Umeng analytics with the app key from manifest meta-data and the channel from DyConfig.
 */
package com.melvilia.gameh5.utils.umeng;

import android.app.Application;

import com.melvilia.gameh5.utils.CommonUtils;
import com.melvilia.gameh5.utils.DyConfig;
import com.umeng.commonsdk.UMConfigure;

public class UmengUtils {

    /**
     * 用户同意协议后初始化友盟统计
     */
    public static void initConfig(Application app) {
        String appKey = CommonUtils.getAppMetaData(app, "UMENG_APPKEY");
        String channel = DyConfig.getUmengChannel(app);
        // preInit has to run before init; both get the same key and channel, and init is told the
        // device is a phone.
        UMConfigure.preInit(app, appKey, channel);
        UMConfigure.init(app, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
