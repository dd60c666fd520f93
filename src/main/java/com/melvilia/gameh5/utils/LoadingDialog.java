/*
 * Gives the shell app a loading dialog that is the SDK's LoadingProgressDialog, adding nothing of
 * its own.
 */
package com.melvilia.gameh5.utils;

import android.app.Activity;

import com.melvilia.gamesdk.u.other.LoadingProgressDialog;

/**
 * 壳工程的加载框，即 SDK 的 LoadingProgressDialog。
 */
public class LoadingDialog extends LoadingProgressDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
    }
}
