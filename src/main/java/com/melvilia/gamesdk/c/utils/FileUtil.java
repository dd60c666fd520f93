/*
 * Reads and writes whole files as strings in a given charset.
 */
package com.melvilia.gamesdk.c.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件读写工具类
 */
public class FileUtil {

    /**
     * 读取文件内容，文件不存在时返回 ""
     */
    public static String readString(String path, String charset) throws IOException {
        File file = new File(path);
        // A missing file yields an empty string; a path that is a directory or unreadable still
        // throws.
        if (!file.exists()) {
            return "";
        }
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    /**
     * 写入文件内容（覆盖），父目录不存在时创建
     */
    public static void writeString(String path, String content, String charset) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Creates the file or truncates an existing one before writing; if the parent directory
        // couldn't be made, this throws.
        Files.write(file.toPath(), content.getBytes(charset));
    }
}
