package com.melvilia.gameh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvilia.AppTestBase;
import com.melvilia.gamesdk.c.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** The page's device, customer-service, screenshot, toast and browser calls on the dyGame bridge. */
public class BridgeDeviceJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceCallsGiveIdsChannelPackageVersionAndSignedDeviceInfo() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity activity = startApp(true);
        assertEquals("a1b2c3d4e5f60718", bridge(activity, "getImei"));
        assertEquals("matrix", bridge(activity, "getDyChannel"));
        assertEquals("com.melvilia.matrix", bridge(activity, "getAppPackageName"));
        assertEquals(80, bridge(activity, "getVersionVode"));
        JSONObject info = new JSONObject((String) bridge(activity, "getDeviceInfo"));
        assertTrue(info.getString("device_ids").startsWith("a1b2c3d4e5f60718"));
        assertEquals("com.melvilia.matrix", info.getString("gamePackageName"));
        assertEquals("matrix", info.getString("media_id"));
        assertEquals("8.0.0", info.getString("appVersion"));
        String sign = (String) info.remove("sign");
        StringBuilder signed = new StringBuilder();
        TreeSet<String> keys = new TreeSet<>();
        info.keys().forEachRemaining(keys::add);
        for (String key : keys) {
            signed.append(key).append('=').append(info.getString(key)).append('&');
        }
        signed.append("key=com.melvilia.matrix");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }

    @Test
    public void kefuNoticeButtonOpensQqChatAndToastsWhenQqIsMissing() {
        MainActivity activity = startApp(true);
        shadowOf(app).checkActivities(true);
        bridge(activity, "startQiYuKefu", "{\"uid\":\"100001\",\"role_name\":\"剑仙\",\"zone_name\":\"一区\"}");
        Dialog notice = latestDialog();
        assertTrue(((TextView) view(notice, "dy_dialog_message_tv")).getText().toString().contains("客服消息量较多"));
        tap(notice, "dy_dialog_ok_tv");
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqwpa");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, filter);
        bridge(activity, "startQiYuKefu", "{\"uid\":\"100001\"}");
        tap(latestDialog(), "dy_dialog_ok_tv");
        Uri chat = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("mqqwpa", chat.getScheme());
        assertEquals("800012345", chat.getQueryParameter("uin"));
    }

    // Robolectric's WebView ignores layout(), so the test gives it the size of its full-screen parent.
    @Test
    public void screenShotSavesTheGamePictureToTheGallery() throws Exception {
        MainActivity activity = startApp(true);
        gameWebView(activity).setRight(320);
        gameWebView(activity).setBottom(470);
        bridge(activity, "screenShot");
        assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
        Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(1, gallery.getCount());
        gallery.moveToFirst();
        assertEquals("image/png", gallery.getString(gallery.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
        BufferedImage saved = ImageIO.read(new File(gallery.getString(gallery.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
        assertEquals(320, saved.getWidth());
        assertEquals(470, saved.getHeight());
    }

    @Test
    public void showToastShowsThePageTextOrTheTimeoutTextWhenEmpty() {
        MainActivity activity = startApp(true);
        bridge(activity, "showToast", "金币 +100");
        assertEquals("金币 +100", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        bridge(activity, "showToast", "");
        assertEquals("请求超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBrowserSendsWebOutToTheBrowserAndOthersToTheInAppPage() {
        MainActivity activity = startApp(true);
        bridge(activity, "openBrowser", "");
        assertEquals("链接为空", ShadowToast.getTextOfLatestToast());
        String out = "https://www.gamehub.example/news.html?open_type=web_out";
        bridge(activity, "openBrowser", out);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(out, browser.getDataString());
        String in = "https://www.gamehub.example/event.html?id=7";
        bridge(activity, "openBrowser", in);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(in, lastUrl(webView));
    }
}
