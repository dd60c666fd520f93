/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier, which returns 0 when no such resource exists. For example,
 * getColorId(ctx, "x") searches the color resources for one named x.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;

/**
 * 按名称获取资源 id
 */
public class RUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
