/*
 * Builds and shows the SDK's dialogs from layouts and view ids looked up by name through RUtils.
 * The confirm dialog takes an optional title, cancel button and listeners, and closes itself
 * before calling the clicked button's listener. The auto-login dialogs sit at the top without
 * dimming, let touches reach the screen behind and can't be cancelled, so the caller must dismiss
 * them. Every show goes through show(), which skips finishing or destroyed activities and catches
 * exceptions.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvilia.gamesdk.u.entity.DialogInfo;

/**
 * SDK 通用弹框
 */
public class DialogUtils {
    /**
     * 确认/取消弹框，cancelText 为 null 时只有一个按钮；message 支持 html
     */
    public static Dialog showTwoButtonDialog(Context context, String message, String okText, String cancelText,
                                             View.OnClickListener onOkClickListener, View.OnClickListener onCancelClickListener) {
        // Passing a null title hides the title view.
        return showTwoButtonDialog(context, null, message, okText, cancelText, onOkClickListener, onCancelClickListener);
    }

    public static Dialog showTwoButtonDialog(Activity activity, DialogInfo dialogInfo) {
        // Only the OK listener comes from DialogInfo; the cancel button, shown when getCancelStr
        // is not null, just closes the dialog.
        return showTwoButtonDialog(activity, dialogInfo.getTitle(), dialogInfo.getMessage(), dialogInfo.getOkStr(),
                dialogInfo.getCancelStr(), dialogInfo.getOnOkClickListener(), null);
    }

    private static Dialog showTwoButtonDialog(Context context, String title, String message, String okText, String cancelText,
                                              final View.OnClickListener onOkClickListener, final View.OnClickListener onCancelClickListener) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, or the window feature request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(RUtils.getLayoutId(context, "dy_two_button_dialog"));
        // Outside touches don't close it, but the back key still can, since the dialog stays
        // cancelable; then neither listener runs.
        dialog.setCanceledOnTouchOutside(false);

        TextView titleTv = dialog.findViewById(RUtils.getId(context, "dy_dialog_title_tv"));
        TextView messageTv = dialog.findViewById(RUtils.getId(context, "dy_dialog_message_tv"));
        TextView okTv = dialog.findViewById(RUtils.getId(context, "dy_dialog_ok_tv"));
        TextView cancelTv = dialog.findViewById(RUtils.getId(context, "dy_dialog_cancel_tv"));

        // An empty title is hidden just like null.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        messageTv.setText(CommonUtils.fromHtml(message));
        okTv.setText(okText);
        // Only null hides the cancel button; an empty string still shows it, with no text.
        if (cancelText == null) {
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelTv.setText(cancelText);
        }

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before running the listener, and since dismissDialogSafely
                // catches its own errors the listener runs even if dismissing fails.
                dismissDialogSafely(dialog);
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(v);
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogSafely(dialog);
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(v);
                }
            }
        });

        show(context, dialog);
        return dialog;
    }

    /**
     * 自动登录中提示："欢迎您,xxx" 和 "切换账号" 按钮，不阻挡游戏界面
     */
    public static Dialog showAutoLoginDialog(Context context, String message, final View.OnClickListener onSwitchAccountListener) {
        Dialog dialog = createAutoLoginDialog(context, message);
        TextView switchAccountTv = dialog.findViewById(RUtils.getId(context, "dy_switch_account_tv"));
        // This button doesn't close the dialog; the caller decides what happens.
        switchAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSwitchAccountListener != null) {
                    onSwitchAccountListener.onClick(v);
                }
            }
        });
        show(context, dialog);
        return dialog;
    }

    /**
     * 自动登录成功提示："欢迎回来"，由调用方关闭；message 支持 html
     */
    public static Dialog showAutoLoginSuccessDialog(Context context, String htmlMessage) {
        Dialog dialog = createAutoLoginDialog(context, htmlMessage);
        TextView switchAccountTv = dialog.findViewById(RUtils.getId(context, "dy_switch_account_tv"));
        switchAccountTv.setVisibility(View.GONE);
        show(context, dialog);
        return dialog;
    }

    private static Dialog createAutoLoginDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(RUtils.getLayoutId(context, "dy_auto_login_dialog"));
        // Not cancelable, so the back key can't close it; callers dismiss the returned dialog.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Pinned to the top without dimming; FLAG_NOT_TOUCH_MODAL passes touches outside the
            // dialog to the window behind, so the game stays usable.
            window.setGravity(Gravity.TOP);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        TextView messageTv = dialog.findViewById(RUtils.getId(context, "dy_auto_login_message_tv"));
        messageTv.setText(CommonUtils.fromHtml(message));
        return dialog;
    }

    private static void show(Context context, Dialog dialog) {
        // Activities go through the finishing and destroyed checks; for other contexts show() is
        // just attempted, and a failure such as a window token error is only printed.
        if (context instanceof Activity) {
            showDialogSafely((Activity) context, dialog);
        } else {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭弹框，dialog 为 null 或所在页面已销毁时不处理
     */
    public static void dismissDialogSafely(Context context, Dialog dialog) {
        // Only a destroyed activity is skipped here; a finishing one is still dismissed.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        dismissDialogSafely(dialog);
    }

    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // Exceptions, such as dismissing a dialog whose window is already gone, are only
            // printed.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示弹框，页面正在关闭时不显示
     */
    public static void showDialogSafely(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
