/*
 * Configures a WebView so an H5 game page can run script, keep local storage and play media.
 */
package com.melvilia.gameh5.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UIUtils {

    /**
     * H5 游戏 WebView 的设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewSettings(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Together these honor the page's viewport meta tag and zoom out so the whole layout width
        // fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Lets game audio start without a user tap; the next line also lets an https page load
        // http resources.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
