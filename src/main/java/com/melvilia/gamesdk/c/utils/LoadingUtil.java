/*
 * Keeps at most one loading dialog, held in a static field. Each show first dismisses the previous
 * dialog, then attaches a new one to the Activity found behind the given Context. hideLoading
 * dismisses the dialog and forgets it.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.melvilia.gamesdk.u.other.LoadingProgressDialog;

/**
 * SDK 全局加载框
 */
public class LoadingUtil {
    private static LoadingProgressDialog loadingDialog;

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    /**
     * @param message 提示文字，为 null 时使用布局默认文字
     */
    public static void showLoading(Context context, String message) {
        // Runs before the Activity lookup, so even a call that finds no Activity clears any
        // earlier dialog.
        hideLoading();
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        loadingDialog = new LoadingProgressDialog(activity);
        DialogUtils.showDialogSafely(activity, loadingDialog);
        loadingDialog.setMessage(message);
    }

    public static void hideLoading() {
        DialogUtils.dismissDialogSafely(loadingDialog);
        loadingDialog = null;
    }

    /**
     * 从 Context（如 Dialog 的 getContext()）中找到所属 Activity
     */
    private static Activity findActivity(Context context) {
        // Follows the ContextWrapper chain through getBaseContext until it reaches an Activity. A
        // dialog's themed wrapper leads back to its Activity. A context with no Activity in its
        // chain, or null, ends the loop and yields null, so nothing is shown.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
