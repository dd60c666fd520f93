/*
 * Exercises the SDK's public API against the stub server. It covers the floating icon after login
 * and logout, loginOut and the exit prompt, role uploads, and the pay callbacks plus the signed
 * order, pay, coupon and registration requests. Requests are checked through sent, which searches
 * StubServer.RECEIVED for the first recording with a given path and parameter value, and results
 * that arrive later are polled with waitUntil. DyUserInfo holds the login state that the icon, the
 * role reports and the order's user_id all depend on, so the tests log in before those steps.
 */
package com.melvilia.gamesdk.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melvilia.AppTestBase;
import com.melvilia.gameh5.MainActivity;
import com.melvilia.gameh5.R;
import com.melvilia.gamesdk.c.utils.encrypt.SignUtil;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.user.floating.FloatingInfoDialog;
import com.melvilia.gamesdk.user.login.AccountLoginDialog;
import com.melvilia.gamesdk.user.login.LoginCallbackImpl;
import com.melvilia.stub.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Floating icon, logout and exit, role report, pay API. */
public class SdkApiJobsTest extends AppTestBase {

    /**
     * A single API instance from DyApiImpl.getDyApi is shared by every test in the class.
     */
    private final IDyApi api = DyApiImpl.getDyApi();

    @Test
    public void floatingIconOpensPanelWhenLoggedInAndLoginWhenNot() {
        MainActivity activity = startApp(true);
        logIn(activity, "j24user", "pass2424");
        // The icon is awaited only after the orientation call, and its red dot is found by id in
        // the window's decor view.
        api.setScreenOrientation(1);
        waitUntil("icon with red dot", () -> redDot(activity) != null && redDot(activity).getVisibility() == View.VISIBLE);
        // The red dot's parent is the clickable icon that opens the panel.
        View icon = (View) redDot(activity).getParent();
        icon.performClick();
        idle();
        Dialog fia = latestDialog();
        assertTrue(fia instanceof FloatingInfoDialog);
        assertEquals("j24user", ((TextView) view(fia, "fia_account_tv")).getText().toString());
        // Logging out from the panel hides the icon, clears the login state and calls onLogout on
        // the game page.
        tap(fia, "fia_logout_tv");
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(DyUserInfo.getUserInfo().isLogin());
        assertEquals("javascript:onLogout()", lastUrl(gameWebView(activity)));

        logIn(activity, "j24user", "pass2424");
        api.setScreenOrientation(1);
        waitUntil("icon again", () -> redDot(activity) != null && redDot(activity).getVisibility() == View.VISIBLE);
        View again = (View) redDot(activity).getParent();
        // A login with the wrong password is refused with the server's error code in the toast.
        // After that, tapping the icon opens the login dialog instead of the info panel.
        new DyApi().reqLoginWithAccount("j24user", "wrong24", new LoginCallbackImpl(activity, null));
        waitUntil("login refused", () -> "(1001)账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        again.performClick();
        idle();
        assertTrue(latestDialog() instanceof AccountLoginDialog);
        // loginOut called directly also hides the icon.
        api.loginOut();
        assertEquals(View.GONE, again.getVisibility());
    }

    @Test
    public void loginOutReachesPageAndExitAsksFirst() {
        MainActivity activity = startApp(true);
        api.loginOut();
        assertEquals("javascript:onLogout()", lastUrl(gameWebView(activity)));
        List<Boolean> answers = new ArrayList<>();
        // exist passes the user's answer to the callback: cancel gives false and OK gives true,
        // recorded in that order.
        api.exist(activity, answers::add);
        Dialog dialog = latestDialog();
        assertEquals("是否退出游戏", ((TextView) view(dialog, "dy_dialog_message_tv")).getText().toString());
        tap(dialog, "dy_dialog_cancel_tv");
        assertFalse(dialog.isShowing());
        api.exist(activity, answers::add);
        tap(latestDialog(), "dy_dialog_ok_tv");
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void roleIsReportedOnceAndOnlyWhenLoggedIn() {
        MainActivity activity = startApp(true);
        // Clearing the login state and the recordings lets the first upload, made while logged
        // out, be shown to send nothing.
        DyUserInfo.getUserInfo().clear();
        StubServer.RECEIVED.clear();
        api.uploadRoleInfo(activity, role(30));
        logIn(activity, "j26user", "pass2626");
        // Right after login there is still no report for r26, so the upload made while logged out
        // was not sent.
        assertNull(sent("/games/role", "roleId", "r26"));
        // Two identical level-30 uploads are followed by a level-31 upload. Once the level-31
        // report has arrived, only one level-30 report is recorded, so the repeat sent nothing.
        api.uploadRoleInfo(activity, role(30));
        api.uploadRoleInfo(activity, role(30));
        api.uploadRoleInfo(activity, role(31));
        waitUntil("level 31 report", () -> sent("/games/role", "roleLevel", "31") != null);
        assertEquals(1, StubServer.RECEIVED.stream().filter(r -> "30".equals(r.params.get("roleLevel"))).count());
        Map<String, String> p = sent("/games/role", "roleLevel", "30").params;
        // userKey is the logged-in user's id. The guild entry from the extra map is sent as a
        // parameter of its own.
        assertEquals(DyUserInfo.getUserInfo().getUserId(), p.get("userKey"));
        assertEquals("levelUp|s2|二区|r26|剑客|98765|3|2|dy26|青云", String.join("|", p.get("type"), p.get("zoneId"),
                p.get("zoneName"), p.get("roleId"), p.get("roleName"), p.get("power"), p.get("vip"), p.get("turn"),
                p.get("dyUserId"), p.get("guild")));
    }

    @Test
    public void payCallbackAndSignedOrderPayCouponRegisterRequests() {
        MainActivity activity = startApp(true);
        StubServer.RECEIVED.clear();
        List<String> results = new ArrayList<>();
        DyPayInfo info = new DyPayInfo();
        info.setGameOrderId("g-27");
        info.setAmount(600);
        info.setRoleId("r27");
        info.setRoleName("法师");
        info.setRoleLevel(12);
        info.setProductId("gem60");
        info.setProductInro("60钻石");
        info.setExtra("x27");
        api.pay(activity, info, (type, result) -> results.add(type + " " + result));
        // Callbacks reach the pay listener in call order: the Alipay success as "ali paid", then
        // the WeChat cancel as "wx" plus the cancel text.
        OpenApiManager.getInstance().onPayCallback(PAY_TYPE.ALIPAY, "paid");
        OpenApiManager.getInstance().cancelPayCallback(PAY_TYPE.WEIXIN);
        idle();
        assertEquals("ali paid", results.get(0));
        assertTrue(results.get(1).startsWith("wx ") && results.get(1).contains("支付取消"));

        DyApi dyApi = new DyApi();
        // The wrong code is refused by the stub, but the request still carries the password a
        // second time as password_again.
        dyApi.reqRegisterPhone("13900002727", "000000", "pass2727", "register", new LoginCallbackImpl(activity, null));
        waitUntil("wrong code refused", () -> "(1003)验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pass2727", sent("/auth/sms_registration", "mobile", "13900002727").params.get("password_again"));
        dyApi.reqQuickRegister("j27player", "pass2727", new LoginCallbackImpl(activity, null));
        // Quick registration must log the user in, since the later order and coupon requests carry
        // the user id and access token.
        waitUntil("registered", () -> DyUserInfo.getUserInfo().isLogin());
        dyApi.reqCreateOrder(info, null);
        dyApi.pay("DY27", PAY_TYPE.WEIXIN, "h5", new JSONArray().put(7), null);
        // The integer 1234 is sent as order_amount "12.34", which is 1234 divided by 100 with two
        // decimals.
        dyApi.couponList(1234, null);
        dyApi.couponOptimal(1234, null);
        String token = DyUserInfo.getUserInfo().getAccessToken();
        // All five requests are awaited in one condition, so the test waits for whichever arrives
        // last.
        waitUntil("requests", () -> sent("/game_order/create", "gather_order_id", "g-27") != null
                && sent("/member/pay_coupon_optimal", "access_token", token) != null
                && sent("/member/pay_coupon_optimal", "order_amount", "12.34") != null
                && sent("/game_order/pay", "order_id", "DY27") != null && sent("/member/pay_coupons", "order_amount", "12.34") != null);
        Map<String, String> order = sent("/game_order/create", "gather_order_id", "g-27").params;
        // The order amount 600 is sent unchanged as "600", unlike the coupon amount.
        assertEquals(DyUserInfo.getUserInfo().getUserId() + "|600|r27|法师|12|gem60|60钻石|x27", String.join("|", order.get("user_id"),
                order.get("order_amount"), order.get("role_id"), order.get("role_name"), order.get("role_level"),
                order.get("product_id"), order.get("product_intro"), order.get("extra")));
        // Only these six keys are signed. Role and product fields travel in the request but are
        // not part of the sign, so the check recomputes it with SignUtil and the app key literal.
        Map<String, String> signed = new HashMap<>();
        for (String key : new String[]{"order_amount", "app_id", "product_intro", "gather_order_id", "user_id", "extra"}) {
            signed.put(key, order.get(key));
        }
        assertEquals(SignUtil.generateSignatureMelvilia(signed, "melvilia-app-key-10001"), order.get("sign"));
        Map<String, String> pay = sent("/game_order/pay", "order_id", "DY27").params;
        // WEIXIN is sent as pay_type "2", and the coupon id array as its JSON text "[7]".
        assertEquals("2|h5|[7]", pay.get("pay_type") + "|" + pay.get("pay_mode") + "|" + pay.get("coupon_ids"));
        Map<String, String> coupons = sent("/member/pay_coupons", "order_amount", "12.34").params;
        // The coupon list carries the access token and the same game_id 1001 that the game URL
        // uses.
        assertEquals(token + "|1001", coupons.get("access_token") + "|" + coupons.get("game_id"));
    }

    private static View redDot(MainActivity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.red_tv);
    }

    /**
     * Returns the earliest recording whose path and parameter value both match, or null. Calling
     * equals on the given value means a missing parameter simply fails to match.
     */
    private static StubServer.Recorded sent(String path, String key, String value) {
        for (StubServer.Recorded r : StubServer.RECEIVED) {
            if (r.path.equals(path) && value.equals(r.params.get(key))) {
                return r;
            }
        }
        return null;
    }

    /**
     * Every field but the level is fixed, so two calls with the same level build identical roles.
     */
    private static DyRoleInfo role(int level) {
        DyRoleInfo role = new DyRoleInfo();
        role.setType("levelUp");
        role.setZoneId("s2");
        role.setZoneName("二区");
        role.setRoleId("r26");
        role.setRoleName("剑客");
        role.setRoleLevel(level);
        role.setPower(98765);
        role.setVip(3);
        role.setTurn(2);
        role.setDyUserId("dy26");
        role.getExtraMap().put("guild", "青云");
        return role;
    }
}
