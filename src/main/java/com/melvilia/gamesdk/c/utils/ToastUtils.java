package com.melvilia.gamesdk.c.utils;

import android.widget.Toast;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;

/**
 * Shows toasts through the application context from Utils.getApp, so callers need no Context;
 * every exception from making or showing a toast is caught and printed.
 */
public class ToastUtils {


    public static void showShort(String text) {
        try {
            Toast.makeText(Utils.getApp().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLong(String text) {
        try {
            Toast.makeText(Utils.getApp().getApplicationContext(), text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the throwable into a message with its code through HttpExceptionUtils, then shows it
     * as a short toast.
     */
    public static void showShort(Throwable ex) {
        showShort(HttpExceptionUtils.getExMessageWithCode(ex));
    }

    public static void showShort(int code, String message) {
        try {
            // For example, code 404 and message "not found" produce "(404)not found".
            String text = String.format("(%d)%s", code, message);
            Toast.makeText(Utils.getApp().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
