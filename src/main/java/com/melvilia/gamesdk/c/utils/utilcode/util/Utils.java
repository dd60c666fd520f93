/*
 * Holds the Application for code that has no Context. getApp returns null until init runs, and
 * init ignores null, so once stored the Application is never cleared.
 */
package com.melvilia.gamesdk.c.utils.utilcode.util;

import android.app.Application;

/**
 * 保存 Application 实例，供无 Context 参数的工具类使用
 */
public class Utils {

    private static Application sApplication;

    public static void init(Application app) {
        if (app != null) {
            sApplication = app;
        }
    }

    public static Application getApp() {
        return sApplication;
    }
}
