/*
 * Walks one order through the payment flow. A purchase call goes over the JavaScript bridge. The
 * game client sends the WeChat H5 cashier page and the order iframe to the separate pay WebView,
 * and the pay client hands app-scheme links to WeChat or Alipay. Each return from a pay app checks
 * the order when the activity resumes. The stub server decides the result: the order stays unpaid
 * until markOrderPaid, so the first return shows the failure toast and the last one the success
 * toast.
 */
package com.melvilia.gameh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melvilia.AppTestBase;
import com.melvilia.dyhelper.open.DyAdHelper;
import com.melvilia.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Payment. */
public class PaymentJobTest extends AppTestBase {

    // Mistake: the order is still unpaid when WeChat returns → "支付失败"; then paid through Alipay → "支付成功".
    @Test
    public void payInPayWebViewThenCheckTheOrderOnResume() {
        MainActivity activity = startApp(true);
        WebView game = gameWebView(activity);
        WebView pay = payWebView(activity);
        // nanoTime keeps the order id unique, so no order marked paid elsewhere in the stub can
        // match it.
        String orderId = "DY" + System.nanoTime();
        String order = "{\"order_id\":\"" + orderId + "\",\"product_intro\":\"60元宝\",\"order_amount\":600}";
        bridge(activity, "douYinPurchase", order);
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        assertTrue(client(game).shouldOverrideUrlLoading(game, tenpay));
        assertEquals(tenpay, lastUrl(pay));
        // The cashier page is loaded with the game site as its Referer header.
        assertEquals("https://www.gamehub.example", shadowOf(pay).getLastAdditionalHttpHeaders().get("Referer"));
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        // Advancing 30 seconds of looper time makes the loading dialog time out. Afterwards the
        // pay WebView has been given a javascript: URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(loading.isShowing());
        assertTrue(lastUrl(pay).startsWith("javascript:"));

        String iframe = "https://www.gamehub.example/game_order/iframe?order_id=" + orderId;
        assertTrue(client(game).shouldOverrideUrlLoading(game, iframe));
        assertEquals(iframe, lastUrl(pay));
        WebViewClient payClient = client(pay);
        // The Alipay cashier link is consumed, and since the order is still unpaid on the stub,
        // the check that follows toasts failure.
        assertTrue(payClient.shouldOverrideUrlLoading(pay, "https://mclient.alipay.com/cashier/mobilepay.htm?o=1"));
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // The award count is read first: returning from WeChat with an unpaid order must still
        // raise it by exactly one.
        int awards = DyAdHelper.getApi().awards;
        assertTrue(payClient.shouldOverrideUrlLoading(pay, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(activity).getNextStartedActivity().getDataString());
        backFromPayApp(activity, "支付失败");
        assertEquals(awards + 1, DyAdHelper.getApi().awards);

        // Marking the order paid and sending the same purchase again makes the next resume check
        // find it paid.
        StubServer.markOrderPaid(orderId);
        bridge(activity, "douYinPurchase", order);
        assertTrue(payClient.shouldOverrideUrlLoading(pay, "alipays://platformapi/startApp?appId=20000067"));
        assertEquals("alipays", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        backFromPayApp(activity, "支付成功");
    }

    /**
     * Clearing toasts first keeps a toast from an earlier step from meeting the wait. Pausing and
     * then resuming plays the return from the external pay app. The wait polls because the order
     * check answers later.
     */
    private static void backFromPayApp(MainActivity activity, String toast) {
        ShadowToast.reset();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
