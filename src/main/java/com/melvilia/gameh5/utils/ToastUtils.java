/*
 * Shows short or long toasts through the context from DyApplication, with a short variant that
 * takes a gravity. Each method catches any exception, so a failed toast, for example one shown
 * before onCreate has set the context, never reaches the caller.
 */
package com.melvilia.gameh5.utils;

import android.widget.Toast;

import com.melvilia.gameh5.DyApplication;

public class ToastUtils {

    public static void showShort(String msg) {
        try {
            Toast.makeText(DyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLong(String msg) {
        try {
            Toast.makeText(DyApplication.getContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShort(String msg, int gravity) {
        try {
            Toast toast = Toast.makeText(DyApplication.getContext(), msg, Toast.LENGTH_SHORT);
            // Zero x and y offsets place the toast exactly at the gravity position, such as
            // Gravity.CENTER.
            toast.setGravity(gravity, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
