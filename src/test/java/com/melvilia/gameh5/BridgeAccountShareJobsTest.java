package com.melvilia.gameh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilia.AppTestBase;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** switchAccount, copyText and sharing. */
public class BridgeAccountShareJobsTest extends AppTestBase {

    // No check of its own; the pages the game WebView loads are read through a recording client.
    @Test
    public void switchAccountReloadsTheFirstUrlAndLogsOut() {
        MainActivity activity = startApp(true);
        WebView game = gameWebView(activity);
        String firstUrl = lastUrl(game);
        DyUserInfo.getUserInfo().setAccessToken("token-j10");
        final List<String> loaded = new ArrayList<>();
        game.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loaded.add(url);
            }
        });
        shadowOf(game).performSuccessfulPageLoadClientCallbacks();

        bridge(activity, "switchAccount");
        idle();
        assertEquals(Arrays.asList(firstUrl, "javascript:onLogout()"), loaded);
        assertFalse(DyUserInfo.getUserInfo().isLogin());
    }

    // Mistake: no app takes the QQ share → the toast.
    @Test
    public void copyTextAndShareOrNotInstalledToast() {
        MainActivity activity = startApp(true);
        bridge(activity, "copyText", "邀请码 DY-8899");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("邀请码 DY-8899", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity.getApplication()).checkActivities(true);
        bridge(activity, "shareQQ", "https://www.gamehub.example/s/qq");
        assertEquals("QQ未安装，请先安装QQ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER),
                ShadowResolveInfo.newResolveInfo("分享", "android", "ChooserActivity"));
        bridge(activity, "shareWechatFriend", "https://www.gamehub.example/s/wx");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.gamehub.example/s/wx", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
