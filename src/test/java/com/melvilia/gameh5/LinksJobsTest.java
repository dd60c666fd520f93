/*
 * Drives MainActivity under Robolectric to check how the game WebView's client and the activity
 * handle links and keys. App-scheme URLs open other apps, or show an install toast when no app
 * answers. A role-report request becomes a DyAdRoleInfo in DyAdHelper's recorded roles. Deep links
 * sent through MainActivity.launch either load in the game WebView or go to the browser, depending
 * on their openType parameter, both for a running activity and on a cold start. The back key asks
 * before exiting, and the exit goes through System.exit.
 */
package com.melvilia.gameh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melvilia.AppTestBase;
import com.melvilia.dyhelper.open.DyAdHelper;
import com.melvilia.dyhelper.open.DyAdRoleInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** Links in the game WebView, deep link, back key. */
public class LinksJobsTest extends AppTestBase {

    // Mistake: QQ is missing → "请先安装QQ！".
    @Test
    public void gameLinksOpenOtherAppsAndRoleReportReachesAdHelper() {
        MainActivity activity = startApp(true);
        WebView game = gameWebView(activity);
        WebViewClient client = client(game);
        // With activity checking on, Robolectric makes startActivity throw
        // ActivityNotFoundException when nothing resolves the intent, so the QQ link meets an
        // uninstalled app and the client must fall back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(game, "mqqwpa://im/chat?chat_type=wpa&uin=800001"));
        assertEquals("请先安装QQ！", ShadowToast.getTextOfLatestToast());
        // With the check off, every started intent is only queued, so the Alipay and WeChat links
        // can be read back from the started-activity queue.
        shadowOf(activity.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(game, "alipays://platformapi/startApp?appId=1"));
        // A true return means the client consumed the URL itself, and the intent it started must
        // carry the exact URL as its data.
        assertEquals("alipays://platformapi/startApp?appId=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(game, "weixin://dl/business/?t=1"));
        assertEquals("weixin://dl/business/?t=1", shadowOf(activity).getNextStartedActivity().getDataString());

        // Clearing the list first makes index 0 the role built from this single request.
        DyAdHelper.getApi().roles.clear();
        // The zone and role names are percent-encoded UTF-8 and must reach the role decoded. The
        // power value has 13 digits, above the int range, so it must arrive without truncation.
        client.shouldInterceptRequest(game, "https://wap.melvilia.com/index.php/games/role?user_id=u7&zone_id=3"
                + "&zone_name=%E4%B8%89%E5%8C%BA&role_id=r9&role_name=%E5%89%91%E5%AE%A2&role_level=52&vip_level=4"
                + "&power=1234567890123&turn=2");
        DyAdRoleInfo role = DyAdHelper.getApi().roles.get(0);
        // Fields are joined with "|" so a single assertion shows every mismatched field at once.
        assertEquals("u7|3|三区|r9|剑客", role.getGameUserId() + "|" + role.getServerId() + "|" + role.getServerName()
                + "|" + role.getRoleId() + "|" + role.getRoleName());
        assertEquals("52|4|1234567890123|2", role.getRoleLevel() + "|" + role.getVipLevel() + "|" + role.getPower()
                + "|" + role.getTurn());
    }

    // Mistake: an empty jump URL does nothing.
    @Test
    public void deepLinkOpensInGameOrInBrowser() {
        MainActivity activity = startApp(true);
        Application app = activity.getApplication();
        String firstUrl = lastUrl(gameWebView(activity));
        // An empty link is delivered like any other, and the game page must keep its first URL.
        MainActivity.launch(app, "");
        newIntent(activity, shadowOf(app).getNextStartedActivity());
        assertEquals(firstUrl, lastUrl(gameWebView(activity)));
        // Nothing else was started either, so the empty link did not go to the browser.
        assertNull(shadowOf(app).getNextStartedActivity());

        String in = "https://www.gamehub.example/event.html?id=7&openType=webin";
        MainActivity.launch(app, in);
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The launch intent targets MainActivity itself, so the running instance receives the link
        // through onNewIntent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        newIntent(activity, launch);
        assertEquals(in, lastUrl(gameWebView(activity)));

        String out = "https://www.gamehub.example/news.html?openType=webout";
        MainActivity.launch(app, out);
        newIntent(activity, shadowOf(app).getNextStartedActivity());
        // Delivering the webout link makes the activity start a second intent, an ACTION_VIEW for
        // the same URL, while the game page stays on the earlier webin link.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + out, browser.getAction() + " " + browser.getDataString());
        assertEquals(in, lastUrl(gameWebView(activity)));

        // Cold start: the link is handled after the first URL is loaded, not overwritten by it.
        String coldIn = "https://www.gamehub.example/activity/spring.html?openType=webin&id=5";
        // A fresh activity built from the launch intent checks the cold-start order: the deep link
        // must end up loaded after the first game URL, not replaced by it.
        MainActivity.launch(app, coldIn);
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(coldIn, lastUrl(gameWebView(cold)));
        MainActivity.launch(app, out);
        cold = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + out, browser.getAction() + " " + browser.getDataString());
        // On a cold start with a webout link, the game keeps the same first URL the warm activity
        // started with.
        assertEquals(firstUrl, lastUrl(gameWebView(cold)));
    }

    // Mistake: "再玩一玩" keeps the game running.
    @Test
    public void backKeyAsksThenExits() {
        MainActivity activity = startApp(true);
        // The first back press must only show the confirm dialog. Cancelling it closes the dialog
        // without finishing the activity.
        pressBack(activity);
        Dialog dialog = latestDialog();
        assertEquals("您确定退出游戏吗?", ((TextView) view(dialog, "dy_dialog_message_tv")).getText().toString());
        tap(dialog, "dy_dialog_cancel_tv");
        assertTrue(!dialog.isShowing() && !activity.isFinishing());

        pressBack(activity);
        // A one-element array lets the anonymous SecurityManager write the exit status, since
        // captured locals must be effectively final.
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // While this manager is installed, checkExit records the status and throws, so System.exit
        // cannot stop the test JVM. The empty checkPermission lets every other check pass,
        // including the later restore.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            tap(latestDialog(), "dy_dialog_ok_tv");
            // Reached only if tapping OK never called System.exit.
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals(0, exitStatus[0]);
        } finally {
            // Restoring in finally keeps the exit trap from leaking into other tests, even when an
            // assertion fails.
            System.setSecurityManager(previous);
        }
        // The thrown exception ends the OK handler at System.exit, so the activity must already be
        // finishing before the exit call.
        assertTrue(activity.isFinishing());
    }

    /**
     * Calls onNewIntent on the existing activity, as a relaunch would, then idles so any load the
     * intent posts has run before the caller checks the URL.
     */
    private static void newIntent(MainActivity activity, Intent intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent);
        idle();
    }

    /**
     * Sends both halves of a real key press, then idles so the dialog the press triggers is
     * already shown.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
