/*
 * Full-screen WebView page opened by launch() with a URL extra. The WebView is built in code with
 * JavaScript and DOM storage enabled, and is destroyed with the Activity.
 */
package com.melvilia.gamesdk.c.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页
 */
public class WebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private WebView webView;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // NEW_TASK lets a non-Activity Context, such as the Application, start this Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing extra leaves the page blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy, and the field is cleared so the
            // Activity no longer refers to it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
