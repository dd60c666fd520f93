/*
 * Hosts a full-screen HTML5 game in a WebView and bridges it to native login, payment, sharing,
 * customer-service and ad-reporting calls. onCreate builds the splash, the visible game WebView
 * (initData) and a hidden payment WebView (initPayWebView), then registers a login callback that
 * pushes results back into page JavaScript. The game page is first loaded by loadFirstUrl, which
 * runs once the user-protocol dialog closes (or was agreed earlier) and the permission step ends.
 * Payment URLs caught in the game WebView are loaded in the hidden WebView, which passes
 * wallet-app schemes to external apps. isPayNow and douYinOrderInfo carry a pending payment until
 * onResume checks the order. The page calls native code through the "dyGame" object on both
 * WebViews.
 */
package com.melvilia.gameh5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.melvilia.dyhelper.open.DyAdHelper;
import com.melvilia.dyhelper.open.DyAdRoleInfo;
import com.melvilia.gameh5.entity.DyUserInfo;
import com.melvilia.gameh5.utils.CommonUtils;
import com.melvilia.gameh5.utils.DeviceInfoUtils;
import com.melvilia.gameh5.utils.DyConfig;
import com.melvilia.gameh5.utils.LoadingUtils;
import com.melvilia.gameh5.utils.StringUtils;
import com.melvilia.gameh5.utils.ToastUtils;
import com.melvilia.gameh5.utils.UIUtils;
import com.melvilia.gameh5.utils.ranger.DouYinOrderInfo;
import com.melvilia.gameh5.utils.view.CircleLoadingView;
import com.melvilia.gameh5.utils.view.UserProtocolDialog;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.DeviceIdUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.PageJumpUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DialogInfo;
import com.melvilia.gamesdk.u.mob.MobHelper;
import com.melvilia.gamesdk.u.update.UpdateHelper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

    private Map<String, String> extraHeaders = new HashMap<>();
    private WebView webView;
    private CircleLoadingView circleLoadingView;
    private View splashLayout;
    private ProgressBar progressBar;
    private RelativeLayout webViewLayout;
    /**
     * URL of the game page as last loaded by loadFirstUrl. It stays null until then, and
     * switchAccount reloads it.
     */
    private String firstUrl;
    /**
     * Last http or https URL the game WebView navigated to, excluding the WeChat pay host. It is
     * used only to build the Referer for payment loads.
     */
    private String currentUrl;
    /**
     * Off-screen WebView for payment pages. It stays GONE, so the user never sees it; only its
     * redirects and timeout matter.
     */
    private WebView payWebView;
    /**
     * Start time of the latest payment load. It is used only to log elapsed time when the WeChat
     * scheme arrives.
     */
    private long time;
    /**
     * Pending 30-second payment timeout. It is created on first use and reposted for later
     * payments, and set back to null once a wallet app takes over.
     */
    private Runnable timeoutRunnable;
    /**
     * Created during field initialisation in the activity, so it is bound to the main looper and
     * its posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    private DyUserInfo dyUserInfo;
    /**
     * Requested together as one group. If any single one is missing, all three are requested
     * again.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private ImageView splashIv;
    /**
     * Set when control passes to an external wallet app from the payment WebView. onResume
     * consumes it exactly once.
     */
    private boolean isPayNow = false;
    /**
     * Order described by the page through douYinPurchase. payType is filled in at wallet handoff,
     * and the field is cleared by either callback of the order check in onResume.
     */
    private DouYinOrderInfo douYinOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, otherwise Android throws because
        // content has already been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Immersive sticky mode with a hidden navigation bar lets a swipe reveal the bars only
        // briefly, and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // The order matters. initView must run first because the later steps use its views.
        // initData clears webViewLayout before adding the game WebView, so initPayWebView must run
        // after it, or the payment WebView would be removed.
        initView();
        initSplash();
        initData();
        initPayWebView();
        // game_id is read from the configured URL's query string. If the parameter is absent, null
        // is passed to the SDK unchanged.
        Uri urlUri = Uri.parse(DyConfig.getGameH5Url(this));
        String gameId = urlUri.getQueryParameter("game_id");
        DyApiImpl.getDyApi().setGameId(gameId);
        DyApiImpl.getDyApi().onCreate(MainActivity.this);
        // Each callback calls a global function in the game page through a javascript: URL, with
        // the values placed inside single quotes in the script text.
        DyApiImpl.getDyApi().setLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String params) {
                webView.loadUrl(String.format("javascript:onLoginSuccess('%s')", params));
            }

            @Override
            public void onLoginFailed(String code, String errorMsg) {
                webView.loadUrl(String.format("javascript:onLoginFailure('%s', '%s')", code, errorMsg));
            }

            @Override
            public void onLogOut(String params) {
                webView.loadUrl("javascript:onLogout()");
            }
        });
        DyAdHelper.getApi().onCreate(this);
        // Starts the protocol and permission chain that ends in loadFirstUrl; until that runs, the
        // WebView has no page.
        showUserPermissionDialog();
        // Reset here so that the first onPageFinished of this activity instance triggers exactly
        // one update check.
        isCheckUpdate = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an already running instance receives a new intent, for example from launch(), its
        // jumpUrl extra is handled the same way as the one in the starting intent.
        jumpByIntent(intent);
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        webViewLayout = findViewById(R.id.web_view_layout);
        circleLoadingView = findViewById(R.id.circle_loading_view);
        splashLayout = findViewById(R.id.splash_layout);
        circleLoadingView.startLoading();
    }

    private void initSplash() {
        splashIv = findViewById(R.id.splash_iv);
        splashLayout.setVisibility(View.VISIBLE);
        // The splash image is picked once, from the orientation at creation time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashIv.setImageResource(R.mipmap.splash_land);
        } else {
            splashIv.setImageResource(R.mipmap.splash_port);
        }
    }

    private void showUserPermissionDialog() {
        // A stored agreement flag skips the dialog entirely and goes straight to SDK setup and the
        // permission check.
        if (SPManager.getValue(this, "agree_user_protocol", false)) {
            DyApplication.initConfigAfterPermissions(getApplication());
            requestPermissions();
        } else {
            UserProtocolDialog userProtocolDialog = new UserProtocolDialog(this);
            userProtocolDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The flag is read again on dismiss, so the outcome depends on what was stored
                    // while the dialog was open. Without agreement the game still loads, but SDK
                    // setup and the permission request are skipped.
                    if (SPManager.getValue(getApplicationContext(), "agree_user_protocol", false)) {
                        DyApplication.initConfigAfterPermissions(getApplication());
                        requestPermissions();
                    } else {
                        loadFirstUrl();
                    }
                    userProtocolDialog.dismiss();
                }
            });
            userProtocolDialog.show();
        }
    }

    private void loadFirstUrl() {
        // The configured URL is passed through getUrlWithParams, and the result is kept in
        // firstUrl so switchAccount can return to it.
        firstUrl = CommonUtils.getUrlWithParams(DyConfig.getGameH5Url(this));
        Log.i("json", "firstUrl =" + firstUrl);
        // Clears data held by the WebView's JavaScript storage APIs before every first-page load,
        // so the game starts without values stored by earlier sessions.
        WebStorage.getInstance().deleteAllData();
        webView.loadUrl(firstUrl);
        // Runs after the first load is issued. An in-app jumpUrl in the launching intent then
        // replaces the game page, while other jump URLs open outside the app.
        jumpByIntent(getIntent());
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initData() {
        dyUserInfo = new DyUserInfo();
        // Empties the container before adding the game WebView. This is why the payment WebView
        // has to be added afterwards.
        webViewLayout.removeAllViews();
        webView = new WebView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webViewLayout.addView(webView);
        extraHeaders.put("Referer", getHostByUrl());
        initWebViewSettings(webView);
        // The page reaches the bridge as window.dyGame. The payment WebView registers the same
        // name so its timeout script can call showToast.
        webView.addJavascriptInterface(new JavascriptInterfaceImpl(), "dyGame");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                // Only ordinary http(s) page URLs are remembered, so that a WeChat pay URL never
                // becomes the Referer source for the next payment.
                if (!url.contains("wx.tenpay.com")) {
                    if (url.startsWith("https") || url.startsWith("http")) {
                        currentUrl = url;
                    }
                }
                Log.i("json", "xxxx = " + url);
                // Payment redirects are kept out of the game WebView. Returning true stops its
                // navigation, and the URL loads in the hidden payment WebView with the Referer
                // header. A 30-second timeout is armed, which a wallet handoff in the payment
                // WebView cancels.
                if (url.contains("wx.tenpay.com") || url.contains("api/pay_redirect")) {
                    time = System.currentTimeMillis();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.showLoading(MainActivity.this);
                            // With no remembered page URL, the Referer keeps its previous value,
                            // either the game host or the last payment's referer.
                            if (!TextUtils.isEmpty(currentUrl)) {
                                extraHeaders.put("Referer", CommonUtils.getReferByUrl(currentUrl));
                            }
                            payWebView.loadUrl(url, extraHeaders);
                            if (timeoutRunnable == null) {
                                timeoutRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingUtils.hideLoading();
                                        payWebView.stopLoading();
                                        // On timeout, runs a script in the payment page that reads
                                        // the text of the element with id '111' and passes it to
                                        // showToast. Empty text there produces showToast's default
                                        // timeout message.
                                        payWebView.loadUrl("javascript:var text = document.getElementById('111').innerText;window.dyGame.showToast(text);");
                                    }
                                };
                            }
                            // 30000 ms is 30 seconds. Reposting the same runnable object lets
                            // removeCallbacks cancel it later by identity.
                            handler.postDelayed(timeoutRunnable, 30000);
                        }
                    });
                    return true;
                } else if (url.contains("game_order/iframe") || url.contains("coin_order/iframe")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.showLoading(MainActivity.this);
                            payWebView.loadUrl(url);
                        }
                    });
                    return true;
                } else if (url.startsWith("mqqwpa://im/chat")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (url.startsWith("mqqwpa://im/chat")) {
                                    ToastUtils.showShort("请先安装QQ！");
                                } else {
                                    ToastUtils.showShort("请先安装微信！");
                                }
                            }
                        }
                    });
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                } else if (url.startsWith("weixin://")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                } else {
                    // Every other URL gets the default handling, so the game WebView loads it
                    // itself.
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The splash is removed when the first page finishes. Clearing its image drops the
                // reference to the splash bitmap.
                if (splashLayout.getVisibility() == View.VISIBLE) {
                    splashIv.setImageResource(0);
                    splashLayout.setVisibility(View.GONE);
                }
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (splashLayout.getVisibility() == View.VISIBLE) {
                    splashLayout.setVisibility(View.GONE);
                    circleLoadingView.hideLoading();
                }
                // Checks for an app update once, after the first finished page of this activity
                // instance.
                if (!isCheckUpdate) {
                    isCheckUpdate = true;
                    UpdateHelper.getInstance().checkUpdate(MainActivity.this, null);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.i("json", "url = " + url);
                try {
                    // Only requests to the role-report page are inspected. Their query parameters
                    // are copied into a DyAdRoleInfo and uploaded; missing parameters arrive as
                    // null and numeric ones go through StringUtils parsing.
                    if (url.contains("wap.melvilia.com/index.php/games/role")) {
                        Uri uri = Uri.parse(url);
                        String user_id = uri.getQueryParameter("user_id");
                        String zone_id = uri.getQueryParameter("zone_id");
                        String zone_name = uri.getQueryParameter("zone_name");
                        String role_id = uri.getQueryParameter("role_id");
                        String role_name = uri.getQueryParameter("role_name");
                        String role_level = uri.getQueryParameter("role_level");
                        String vip_level = uri.getQueryParameter("vip_level");
                        String power = uri.getQueryParameter("power");
                        String turn = uri.getQueryParameter("turn");
                        DyAdRoleInfo roleInfo = new DyAdRoleInfo();
                        roleInfo.setGameUserId(user_id);
                        roleInfo.setServerId(zone_id);
                        roleInfo.setServerName(zone_name);
                        roleInfo.setRoleId(role_id);
                        roleInfo.setRoleLevel(StringUtils.parseInt(role_level));
                        roleInfo.setRoleName(role_name);
                        roleInfo.setPower(StringUtils.parseLong(power));
                        roleInfo.setTurn(StringUtils.parseInt(turn));
                        roleInfo.setVipLevel(StringUtils.parseInt(vip_level));
                        DyAdHelper.getApi().uploadRoleInfo(roleInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is only drawn while the bar is visible. After the first page finishes
                // the bar is GONE, so later page loads show no progress.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            // The animated setProgress overload exists from API 24 (N); older
                            // versions set the value directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                progressBar.setProgress(newProgress, true);//以动画的形式更新进度
                            } else {
                                progressBar.setProgress(newProgress);
                            }
                        }
                    }
                });
            }
        });
    }

    private boolean isCheckUpdate;

    /**
     * Posts the script to the WebView's own thread so callers may use it from any thread. On API
     * 19+ it uses evaluateJavascript and ignores the result; older versions run it as a
     * javascript: URL.
     */
    public void evaluateJavascript(final WebView webView, final String js) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    } else {
                        webView.loadUrl("javascript:" + js);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化WebView
     *
     * @param webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings(WebView webView) {
        // Both WebViews get identical settings from UIUtils, so the payment page runs with the
        // same configuration as the game.
        UIUtils.setWebViewSettings(this, webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initPayWebView() {
        // Added to the same container after the game WebView and kept GONE, so payment pages load
        // without ever being shown.
        payWebView = new WebView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        payWebView.setLayoutParams(layoutParams);
        payWebView.setVisibility(View.GONE);
        webViewLayout.addView(payWebView);
        payWebView.addJavascriptInterface(new JavascriptInterfaceImpl(), "dyGame");
        initWebViewSettings(payWebView);
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Log.i("json", "pay web url = " + url);
                // Any redirect inside the payment page counts as progress, so the loading overlay
                // shown when the payment began is hidden here.
                LoadingUtils.hideLoading();
                // A WeChat scheme ends the web part of the payment. The timeout is cancelled,
                // WeChat is started in a new task, and isPayNow plus payType "wechat" prepare the
                // order check for when the user returns.
                if (url.startsWith("weixin://")) {
                    Log.i("json", "request = " + (System.currentTimeMillis() - time));
                    try {
                        payWebView.loadUrl("");
                        if (timeoutRunnable != null) {
                            handler.removeCallbacks(timeoutRunnable);
                            timeoutRunnable = null;
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        isPayNow = true;
                        if (douYinOrderInfo != null) {
                            douYinOrderInfo.payType = "wechat";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when startActivity fails, typically because nothing can handle
                        // the scheme; the toast asks the user to install WeChat.
                        ToastUtils.showShort("请先安装微信！");
                    }
                    return true;
                } else {
                    // Each URL is first offered to the Alipay SDK. If the SDK takes the URL over,
                    // it returns true and reports later through the callback, where result code
                    // "9000" shows the success toast and any other code shows the failure toast.
                    PayTask payTask = new PayTask(MainActivity.this);
                    final boolean isIntercepted = payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            if (result.getResultCode().equals("9000")) {
                                ToastUtils.showShort("支付成功");
                            } else {
                                ToastUtils.showShort("支付失败");
                            }
                        }
                    });
                    if (isIntercepted) {
                        return true;
                    } else {
                        // Schemes the SDK did not take over, but that still open the Alipay app,
                        // are handled like the WeChat handoff: the timeout is cancelled, isPayNow
                        // and payType "alipay" are set, and the app is started externally.
                        if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                            if (timeoutRunnable != null) {
                                handler.removeCallbacks(timeoutRunnable);
                                timeoutRunnable = null;
                            }
                            isPayNow = true;
                            if (douYinOrderInfo != null) {
                                douYinOrderInfo.payType = "alipay";
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return true;
                        } else {
                            // Any other URL keeps loading inside the hidden payment WebView.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }

                }
            }
        });
    }


    private void timeoutError(int errorCode, String description) {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        ToastUtils.showShort("(" + errorCode + ")" + description, Gravity.CENTER);
        LoadingUtils.hideLoading();
    }

    class JavascriptInterfaceImpl {
        @JavascriptInterface
        public String getImei() {
            return DeviceIdUtils.getDeviceId(getApplicationContext());
        }

        @JavascriptInterface
        public String getDyChannel() {
            return ChannelUtil.getMelviLiaSdkChannel(getApplicationContext());
        }

        /**
         * Parses the page's JSON and fills dyUserInfo, with optString giving "" for any missing
         * key, then calls CommonUtils.startQQKeFuCRM. Invalid JSON throws, is logged, and nothing
         * opens.
         */
        @JavascriptInterface
        public void startQiYuKefu(final String jsonStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        dyUserInfo.setUid(jsonObject.optString("uid"));
                        dyUserInfo.setUsername(jsonObject.optString("username"));
                        dyUserInfo.setLevel(jsonObject.optString("level"));
                        dyUserInfo.setTotalRecharge(jsonObject.optString("payamount"));
                        dyUserInfo.setPower(jsonObject.optString("power"));
                        dyUserInfo.setRoleName(jsonObject.optString("role_name"));
                        dyUserInfo.setVipLevel(jsonObject.optString("vip"));
                        dyUserInfo.setServerName(jsonObject.optString("zone_name"));
                        dyUserInfo.setGameName(jsonObject.optString("game_name"));
                        dyUserInfo.setQq(jsonObject.optString("qq"));
                        dyUserInfo.setTotalPayAmount(jsonObject.optString("total_payamount"));
                        dyUserInfo.setMobile(jsonObject.optString("mobile"));
                        dyUserInfo.setMessage(jsonObject.optString("message"));
                        CommonUtils.startQQKeFuCRM(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * Renders the game WebView into a bitmap and saves it to the gallery, with a toast
         * reporting whether saving worked.
         */
        @JavascriptInterface
        public void screenShot() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = CommonUtils.createBitmap(webView);
                    if (CommonUtils.saveBitmapGallery(getApplicationContext(), bitmap)) {
                        ToastUtils.showShort("保存相册成功");
                    } else {
                        ToastUtils.showShort("保存相册失败");
                    }
                }
            });

        }

        /**
         * Null or empty text shows a default timeout message instead. The payment timeout script
         * relies on this when its element has no text.
         */
        @JavascriptInterface
        public void showToast(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showShort("请求超时，请稍后再试！", Gravity.CENTER);
                    } else {
                        ToastUtils.showShort(text, Gravity.CENTER);
                    }
                }
            });

        }

        /**
         * Returns the device description as a JSON string built by DeviceInfoUtils.
         */
        @JavascriptInterface
        public String getDeviceInfo() {
            return DeviceInfoUtils.getDeviceInfoJson();
        }

        /**
         * Hands the URL to PageJumpUtils.jump on the UI thread.
         */
        @JavascriptInterface
        public void openBrowser(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("test", "PageJumpUtils = H5");
                    PageJumpUtils.jump(MainActivity.this, url);
                }
            });

        }

        @JavascriptInterface
        public void bindGame(final String uid) {
            Log.i("json", "uid = " + uid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        /**
         * Calls getThirdOAIDDelay, then starts the SDK login. The outcome reaches the page through
         * the login callback registered in onCreate.
         */
        @JavascriptInterface
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DyApplication.getThirdOAIDDelay(getApplicationContext());
                    DyApiImpl.getDyApi().login(MainActivity.this, true);
                }
            });
        }

        @JavascriptInterface
        public void douYinRegister() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        /**
         * Records the order the page is about to pay for. Only a non-empty order_id replaces
         * douYinOrderInfo; otherwise any earlier order stays. order_amount is divided with integer
         * division, so 650 becomes 6 and a missing value gives 0. The field is written from the
         * bridge thread and read on the UI thread in onResume.
         */
        @JavascriptInterface
        public void douYinPurchase(String orderJsonString) {
            try {
                Log.i("json", "douYinPurchase = " + orderJsonString);
                JSONObject jsonObject = new JSONObject(orderJsonString);
                String orderId = jsonObject.optString("order_id");
                if (!TextUtils.isEmpty(orderId)) {
                    douYinOrderInfo = new DouYinOrderInfo();
                    douYinOrderInfo.orderId = orderId;
                    douYinOrderInfo.productName = "商品：" + jsonObject.optString("product_intro");
                    douYinOrderInfo.productId = jsonObject.optString("app_id");
                    douYinOrderInfo.num = 1;
                    douYinOrderInfo.amount = jsonObject.optInt("order_amount") / 100;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the game WebView to firstUrl and then logs out of the SDK. If firstUrl has not
         * been set yet, loadUrl receives null.
         */
        @JavascriptInterface
        public void switchAccount() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(firstUrl);
                    DyApiImpl.getDyApi().loginOut();
                }
            });

        }

        @JavascriptInterface
        public void copyText(String text) {
            // Copies the text through the SDK's clipboard helper.
            com.melvilia.gamesdk.c.utils.CommonUtils.copyContentToClipboard(MainActivity.this, text);
        }

        /**
         * Targets QQ's share activity explicitly and wraps the intent in a chooser. Any exception
         * while starting it shows the not-installed toast.
         */
        @JavascriptInterface
        public void shareQQ(String shareUrl) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
                com.melvilia.gamesdk.c.utils.ToastUtils.showShort("QQ未安装，请先安装QQ");
            }
        }

        /**
         * Targets WeChat's share activity explicitly, sending the URL both as EXTRA_TEXT and as
         * "Kdescription", which becomes "" when the URL is null or empty.
         */
        @JavascriptInterface
        public void shareWechatFriend(String shareUrl) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                intent.putExtra(
                        "Kdescription",
                        TextUtils.isEmpty(shareUrl) ? "" : shareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
                com.melvilia.gamesdk.c.utils.ToastUtils.showShort("微信未安装，请先安装微信");
            }

        }

        @JavascriptInterface
        public String getAppPackageName() {
            // Returns a fixed string rather than reading the installed package name.
            return "com.melvilia.matrix";
        }

        @JavascriptInterface
        public int getVersionVode() {
            // Reports the build's VERSION_CODE from BuildConfig.
            return BuildConfig.VERSION_CODE;
        }
    }

    /**
     * Reads the jumpUrl extra and returns if it is empty. openType=webin loads it in the game
     * WebView, and any other value, or none, opens it through CommonUtils.openBrowser. For
     * example, "...?openType=webin" stays in the app, while "...?openType=x" opens externally.
     */
    private void jumpByIntent(Intent intent) {
        try {
            String url = intent.getStringExtra("jumpUrl");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            String openType = uri.getQueryParameter("openType");
            if ("webin".equals(openType)) {
                webView.loadUrl(url);
            } else {
                CommonUtils.openBrowser(this, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getHostByUrl() {
        try {
            URL url = new URL(DyConfig.getGameH5Url(this));
            return url.getProtocol() + "://" + url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks each permission and stops at the first missing one. If any is missing, all of them
     * are requested with request code 0, and onRequestPermissionsResult loads the game later. When
     * every permission is already granted, the game loads immediately.
     */
    private void requestPermissions() {
        try {
            boolean needRequest = false;
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needRequest = true;
                    break;
                }
            }
            if (needRequest) {
                ActivityCompat.requestPermissions(this, permissions, 0);
            } else {
                loadFirstUrl();
                MobHelper.submitPolicyGrantResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示悬浮画布
     *
     * @param view
     */
    public void showView(View view) {
        try {
            // Nothing is added once the activity is finishing. Otherwise the view is placed on the
            // decor view, above all content.
            if (!isFinishing()) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏悬停画布
     *
     * @param view
     */
    public void hideView(View view) {
        try {
            if (!isFinishing()) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                // The view is removed only when it is a direct child of the decor view, so calling
                // this twice, or for a view never shown, does nothing.
                int childIndex = decorView.indexOfChild(view);
                if (childIndex != -1) {
                    decorView.removeView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // The request code and grant results are not inspected, so the game loads and the
            // grant result is submitted whether the user allowed or denied.
            loadFirstUrl();
            MobHelper.submitPolicyGrantResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadingUtils.hideLoading();
        DyApiImpl.getDyApi().onResume(MainActivity.this);
        // A pending wallet payment is handled once on return. The flag is cleared first, getAward
        // is called, and then the recorded order, if any, is checked with the server.
        if (isPayNow) {
            isPayNow = false;
            DyAdHelper.getApi().getAward();
            if (douYinOrderInfo != null) {
                new DyApi().reqCheckOrder(douYinOrderInfo.orderId, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // JSONUtils.isResponseOK decides between the success and failure toasts.
                        // Both this callback and onError clear douYinOrderInfo, so each order is
                        // checked only once.
                        if (JSONUtils.isResponseOK(result)) {
                            douYinOrderInfo.payStatus = true;
                            ToastUtils.showShort("支付成功");
                        } else {
                            ToastUtils.showShort("支付失败");
                            douYinOrderInfo.payStatus = false;
                        }
                        Log.i("json", "check order =" + result);
                        Log.i("json", "check order =" + douYinOrderInfo.payStatus);
                        douYinOrderInfo = null;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        douYinOrderInfo = null;
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause to the SDK, matching the onResume forwarding.
        DyApiImpl.getDyApi().onPause(MainActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back never navigates the WebView history. It only asks for confirmation, and confirming
        // finishes the activity and ends the whole process with System.exit(0).
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setMessage("您确定退出游戏吗?").setCancelStr("再玩一玩").setOkStr("确定").setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                System.exit(0);
            }
        });
        DialogUtils.showTwoButtonDialog(this, dialogInfo);

    }

    /**
     * Entry point for starting the game with a jump URL from any Context. FLAG_ACTIVITY_NEW_TASK
     * allows a non-activity context to start it, and the extra is read later by jumpByIntent.
     */
    public static void launch(Context context, String jumpUrl) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpUrl", jumpUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            DyApiImpl.getDyApi().onDestroy(MainActivity.this);
            // Drops every pending handler message, including an armed payment timeout, before the
            // WebViews are destroyed, so that runnable never touches a destroyed view.
            handler.removeCallbacksAndMessages(null);
            if (webView != null) {
                // Loading is stopped, child views are removed and the client is detached before
                // destroy(). Nulling the field prevents later use of the destroyed WebView.
                webView.stopLoading();
                webView.removeAllViewsInLayout();
                webView.removeAllViews();
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
            if (payWebView != null) {
                payWebView.destroy();
                payWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the framework's onDestroy is always called, even if SDK or
            // WebView teardown throws.
            super.onDestroy();
        }

    }
}
