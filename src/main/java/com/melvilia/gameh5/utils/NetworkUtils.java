/*
 * Maps the active network connection to a small integer code, so callers can branch on
 * connectivity without using ConnectivityManager themselves.
 */
package com.melvilia.gameh5.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 当前网络类型
     *
     * @return 0: 无网络，1: WIFI，2: 移动网络，3: 其他
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network and a network that exists but is not connected are both reported as 0;
        // types other than Wi-Fi and mobile, such as Ethernet, fall through to 3.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }
}
