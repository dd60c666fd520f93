/*
 * Tracks one loading dialog at a time in a static field. Each show dismisses the previous dialog
 * before creating a new cancelable one, and hideLoading dismisses it and clears the field.
 */
package com.melvilia.gameh5.utils;

import android.app.Activity;

import com.melvilia.gamesdk.c.utils.DialogUtils;

public class LoadingUtils {
    private static LoadingDialog progressDialog;

    public static void showLoading(Activity activity) {
        showLoading(activity, "正在加载");
    }

    public static void showLoading(Activity activity, String msg) {
        DialogUtils.dismissDialogSafely(progressDialog);
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(true);
        DialogUtils.showDialogSafely(activity, progressDialog);
        // The message is set after the dialog has been handed to showDialogSafely.
        progressDialog.setMessage(msg);
    }

    public static void hideLoading() {
        DialogUtils.dismissDialogSafely(progressDialog);
        progressDialog = null;
    }
}
