// Stand-in for the Alipay SDK (com.alipay.sdk), which no registry here serves.
// payInterceptorWithUrl takes over Alipay H5 cashier URLs (an alipay.com host that is mclient.alipay.com or has
// "/cashier" in its path) and answers the callback on the main thread with "6001" (unpaid: no Alipay app here),
// or with nextResultCode when a test has set it (used once). Other URLs are not intercepted.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    /** Result code of the next intercepted payment; null → "6001". */
    public static String nextResultCode;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        if (!isCashierUrl(url)) {
            return false;
        }
        final String resultCode = nextResultCode != null ? nextResultCode : "6001";
        nextResultCode = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(new H5PayResultModel(resultCode));
                }
            }
        });
        return true;
    }

    private static boolean isCashierUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || !host.endsWith("alipay.com")) {
            return false;
        }
        return host.contains("mclient.alipay.com") || (path != null && path.contains("/cashier"));
    }
}
