/*
 * Classifies the SIM's operator code (MCC+MNC from TelephonyManager.getSimOperator) into one of
 * three groups, numbered 1 to 3, or returns 0 for anything else.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;

/**
 * 运营商工具类
 */
public class OperatorUtils {

    /**
     * SIM 卡运营商
     *
     * @return 1：中国移动，2：中国联通，3：中国电信，0：其他或无卡
     */
    public static int getCellularOperatorType() {
        try {
            // Any exception here is caught and falls through to 0, for example when Utils holds no
            // Application yet.
            TelephonyManager tm = (TelephonyManager) Utils.getApp().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            // Codes are matched as exact strings. A code in none of the three lists, including a
            // null operator, returns 0.
            if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator)
                    || "46007".equals(operator) || "46008".equals(operator)) {
                return 1;
            }
            if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
                return 2;
            }
            if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
                return 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
