/*
 * Converts dp to pixels with the system density, rounding to nearest: 10dp at density 2.75 gives
 * 28px.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.res.Resources;

/**
 * 尺寸转换工具类
 */
public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
