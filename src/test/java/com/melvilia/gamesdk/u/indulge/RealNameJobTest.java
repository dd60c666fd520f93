/*
 * Takes a logged-in user through the anti-addiction tips dialog and real-name verification. Each
 * of IndulgeTipsDialog's three button types is shown and tapped. The verify-now button opens
 * VerifyRealNameDialog, whose form rejects an empty name or ID before posting to /member/verified,
 * and the exit-game button logs the user out. The last part compares VerifyRealNameDialog's
 * next_verify_tv button on two dialogs: one only closes, while the one opened from the tips dialog
 * finishes the activity and calls System.exit(0), caught through a SecurityManager.
 */
package com.melvilia.gamesdk.u.indulge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.AppTestBase;
import com.melvilia.gameh5.MainActivity;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.register.VerifyRealNameDialog;
import com.melvilia.gamesdk.user.login.LoginCallbackImpl;
import com.melvilia.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

/** Real name: the tips dialog's three buttons, VerifyRealNameDialog's checks, /member/verified and VerifyRealNameDialog's exit. */
public class RealNameJobTest extends AppTestBase {

    @Test
    public void tipsButtonsAndRealNameVerification() {
        MainActivity activity = startApp(true);
        logIn(activity, "j22user", "pass2222");
        IndulgeTipsDialog tips = IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_CONFIRM, "您今日游戏时间已用完");
        assertEquals("您今日游戏时间已用完", text(tips, "message_tv"));
        assertEquals("确认", text(tips, "confirm_tv"));
        tap(tips, "confirm_tv");
        assertFalse(tips.isShowing());
        // A <br> in the message must show as a line break.
        tips = IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_CONFIRM, "未成年人<br>每日限玩1小时");
        assertEquals("未成年人\n每日限玩1小时", text(tips, "message_tv"));
        tap(tips, "confirm_tv");

        tips = IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_VERIFY_NOW, "请先完成实名认证");
        assertEquals("立即认证", text(tips, "confirm_tv"));
        tap(tips, "confirm_tv");
        Dialog vrn = latestDialog();
        assertTrue(vrn instanceof VerifyRealNameDialog && vrn.isShowing() && !tips.isShowing());
        // -1 marks a callback that never ran.
        int[] certified = {-1, -1};
        ((VerifyRealNameDialog) vrn).setOnCertificationCallback((isReal, age) -> {
            certified[0] = isReal;
            certified[1] = age;
        });
        // Each empty field is rejected with its own toast, the name checked before the ID.
        tap(vrn, "complete_verify_tv");
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) view(vrn, "username_et")).setText("张三");
        tap(vrn, "complete_verify_tv");
        assertEquals("请输入您的身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) view(vrn, "password_et")).setText("11010120000101123X");
        tap(vrn, "complete_verify_tv");
        waitUntil("verified", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vrn.isShowing());
        // reduce keeps the last /member/verified request, and get throws if none was recorded.
        Map<String, String> sent = StubServer.RECEIVED.stream().filter(r -> r.path.equals("/member/verified"))
                .reduce((a, b) -> b).get().params;
        assertEquals("张三|11010120000101123X|" + DyUserInfo.getUserInfo().getAccessToken(),
                sent.get("real_name") + "|" + sent.get("code") + "|" + sent.get("access_token"));
        // A successful verification reports 1 for isReal.
        assertEquals(1, certified[0]);
        // The expected age is computed at run time from the birth date hard-coded in the
        // assertion, so the check still holds as years pass.
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), certified[1]);

        tips = IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_EXIT_GAME, "未成年人当前时段禁止游戏");
        assertEquals("退出游戏", text(tips, "confirm_tv"));
        tap(tips, "confirm_tv");
        // The exit-game button logs the user out and tells the page through onLogout.
        assertFalse(DyUserInfo.getUserInfo().isLogin());
        assertEquals("javascript:onLogout()", lastUrl(gameWebView(activity)));

        // Two dialogs are kept so their next_verify_tv buttons can be compared: one opened with
        // FROM_VERIFY_CERTIFICATION, and one opened through the verify-now tips button.
        VerifyRealNameDialog.show(activity, VerifyRealNameDialog.FROM_VERIFY_CERTIFICATION, null);
        Dialog later = latestDialog();
        tap(IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_VERIFY_NOW, "请先完成实名认证"), "confirm_tv");
        Dialog forcing = latestDialog();
        // checkExit throws with the status in its message, so System.exit cannot end the test JVM
        // and the test can read the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(later, "next_verify_tv");
            // The first dialog's button only closes it. The second must throw at System.exit,
            // which skips fail and lands in the catch.
            assertFalse(later.isShowing() || activity.isFinishing());
            tap(forcing, "next_verify_tv");
            fail("VerifyRealNameDialog's other button did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Clearing the manager in finally keeps the exit trap out of later tests.
            System.setSecurityManager(null);
        }
        // The activity is finishing and the dialog closed, so both happen before the exit call.
        assertTrue(activity.isFinishing() && !forcing.isShowing());
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
