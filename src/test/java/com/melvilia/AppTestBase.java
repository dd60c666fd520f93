package com.melvilia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilia.gameh5.MainActivity;
import com.melvilia.gameh5.R;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.other.RecommendDialog;
import com.melvilia.gamesdk.user.login.LoginCallbackImpl;
import com.melvilia.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (DyApplication from the manifest, then MainActivity) against the stand-in servers,
 * and drives it the way the game page and the user do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Starts MainActivity; with agreed = true the agreement was accepted on an earlier run. */
    protected static MainActivity startApp(boolean agreed) {
        if (agreed) {
            SPManager.saveValue(RuntimeEnvironment.getApplication(), "agree_user_protocol", true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Logs in through the SDK's account login, as AccountLoginDialog does, and closes the recommend popup that follows. */
    protected static void logIn(MainActivity activity, String account, String password) {
        StubServer.addAccount(account, password, "");
        new DyApi().reqLoginWithAccount(account, password, new LoginCallbackImpl(activity, null));
        waitUntil("recommend popup after login", () -> latestDialog() instanceof RecommendDialog && latestDialog().isShowing());
        latestDialog().dismiss();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background work (HTTP) is waited for. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static WebView gameWebView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_view_layout)).getChildAt(0);
    }

    protected static WebView payWebView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_view_layout)).getChildAt(1);
    }

    protected static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /** Calls the dyGame bridge as the page's JavaScript does. */
    protected static Object bridge(MainActivity activity, String method, Object... args) {
        Object bridge = shadowOf(gameWebView(activity)).getJavascriptInterface("dyGame");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    Object result = m.invoke(bridge, args);
                    idle();
                    return result;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no bridge method " + method);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String idName) {
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return (T) dialog.findViewById(id);
    }

    protected static void tap(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        idle();
    }
}
