/*
 * Opens a link either in the system browser, when its query has open_type=web_out, or otherwise in
 * the SDK's own WebViewActivity.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.webview.WebViewActivity;

public class PageJumpUtils {
    public static void jump(Context context, String url) {
        // An empty or null URL only shows a toast; parse or launch errors are caught and printed,
        // so the caller never sees an exception.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("链接为空");
        } else {
            try {
                Uri uri = Uri.parse(url);
                String open_type = uri.getQueryParameter("open_type");
                if ("web_out".equals(open_type)) {
                    CommonUtils.openBrowser(context, url);//浏览器
                } else {
                    WebViewActivity.launch(context, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
