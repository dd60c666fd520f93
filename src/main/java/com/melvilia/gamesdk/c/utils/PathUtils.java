/*
 * Works out and creates the SDK's directories for the database, downloads and public files.
 * initPathConfig must run first, because the database and download getters return the static
 * fields it sets. Each getter creates its directory before returning it.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 目录地址工具类
 */
public class PathUtils {
    /**
     * sdk 数据库路径
     */
    private static String SDK_DATABASE_PATH;
    /**
     * sdk 公开路径
     */
    private static String SDK_PUBLIC_FILE_PATH;
    /**
     * 下载文件路径
     */
    private static String DOWNLOAD_FILE_PATH;

    public static void initPathConfig(Context context) {
        try {
            SDK_DATABASE_PATH = context.getApplicationInfo().dataDir + "/db/";
            // getExternalFilesDir can return null, which makes getAbsolutePath throw; the catch
            // then points both paths at the app's internal data directory.
            DOWNLOAD_FILE_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        } catch (Exception e) {
            e.printStackTrace();
            String dataDir = context.getApplicationInfo().dataDir;
            SDK_DATABASE_PATH = dataDir + "/db/";
            DOWNLOAD_FILE_PATH = dataDir + "/Download/";
        }
    }

    /**
     * 下载文件路径
     */
    public static String getDownloadFilePath() {
        mkDirs(DOWNLOAD_FILE_PATH);
        return DOWNLOAD_FILE_PATH;
    }

    /**
     * 数据库文件路径
     */
    public static String getSdkDatabasePath(Context context) {
        mkDirs(SDK_DATABASE_PATH);
        return SDK_DATABASE_PATH;
    }

    /**
     * 公开文件路径
     */
    public static String getPublicFilePath(Context context) {
        try {
            if (TextUtils.isEmpty(SDK_PUBLIC_FILE_PATH)) {
                // Built on first use and cached; any error is printed, and the cached value,
                // possibly still null, is returned.
                SDK_PUBLIC_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.melvilia.gamesdk/";
            }
            mkDirs(SDK_PUBLIC_FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SDK_PUBLIC_FILE_PATH;
    }

    /**
     * 生成路径文件夹
     *
     * @param pathStr 文件路径
     */
    public static void mkDirs(String pathStr) {
        // Creates the directory and all missing parents; the result of mkdirs is not checked, so a
        // path that could not be created is still returned by the getters.
        try {
            File file = new File(pathStr);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
