/*
 * Writes the encrypted phone list to a single file in the app's private files directory. Opening
 * it with MODE_PRIVATE and without MODE_APPEND replaces the earlier contents. Write errors reach
 * the caller as IOException, and the finally block still closes the stream.
 */
package com.melvilia.mobhelper.pro.storage;

import android.content.Context;

import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 安全区域：应用私有目录下的文件
 */
public class SecureStore {

    private static final String FILE_NAME = "dy_mob_secure";

    /**
     * 保存加密后的号码列表
     */
    public static void save(String encryptedList) throws IOException {
        FileOutputStream out = Utils.getApp().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
        try {
            out.write(encryptedList.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
