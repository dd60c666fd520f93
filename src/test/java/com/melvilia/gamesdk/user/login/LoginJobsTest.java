/*
 * Drives the game shell's login flows end to end under Robolectric. Each test starts MainActivity,
 * calls a page bridge method such as login or switchAccount, taps views in the dialogs that open,
 * and reads the javascript URL the game web view loaded last. Accounts, SMS codes and recorded
 * requests come from StubServer, and saved() seeds a remembered account straight into
 * AccountDbHelper and SPManager. The successes counter is the one piece of shared state:
 * pageAnswer adds one for each onLoginSuccess answer it reads, and the @After hook waits for that
 * many RecommendDialogs.
 */
package com.melvilia.gamesdk.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.AppTestBase;
import com.melvilia.gameh5.MainActivity;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.webview.WebViewActivity;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.ForgetPasswordDialog;
import com.melvilia.gamesdk.u.mob.MobLocalDialog;
import com.melvilia.gamesdk.u.other.RecommendDialog;
import com.melvilia.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

/** The SDK's logins started by the page's dyGame.login(); find account and reset password from its "forgot password". */
public class LoginJobsTest extends AppTestBase {

    /**
     * Number of onLoginSuccess answers read by pageAnswer in the current test. JUnit builds a new
     * instance for each test method, so it starts at 0 every time.
     */
    private int successes;

    @Before
    public void freshUser() {
        // DyUserInfo is a process-wide singleton, so a user logged in by an earlier test would
        // otherwise still be present when this test's login starts.
        DyUserInfo.getUserInfo().clear();
        // Removes the recent-accounts file on public storage so that the username field and the
        // account dropdown start empty.
        new File(PathUtils.getPublicFilePath(RuntimeEnvironment.getApplication()), "game_sdk_u.mark").delete();
    }

    // every login success asks for the recommend popup: let those answers arrive before the next test starts
    @After
    public void awaitRecommendPopups() {
        // getShownDialogs keeps every dialog shown during the test, closed ones included, so the
        // count only grows. With zero successes the wait passes at once; after two successes it
        // needs two RecommendDialogs.
        waitUntil("recommend popups", () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RecommendDialog).count() >= successes);
    }

    // Account login: checks, agreement, saved account, recent list, cancel
    @Test
    public void accountLoginSavesTheAccountAndAnswersThePage() throws Exception {
        // The third argument is the bound phone number (the find-account test shows it in its
        // row); "" leaves this account without one.
        StubServer.addAccount("alice16", "secret16", "");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        AccountLoginDialog lua = shown(AccountLoginDialog.class);
        type(lua, "username_et", "alice16");
        // A 5-character password is refused by the dialog itself with a toast, before any confirm
        // dialog or request.
        type(lua, "password_et", "12345");
        tap(lua, "play_game_tv");
        assertEquals("密码至少需要6位以上", ShadowToast.getTextOfLatestToast());
        type(lua, "password_et", "secret16");
        tap(lua, "play_game_tv");
        tap(latestDialog(), "dy_dialog_ok_tv");
        // pageAnswer removes the "javascript:onLoginSuccess('" prefix and the trailing "')", which
        // leaves the JSON object the page receives.
        JSONObject answer = new JSONObject(pageAnswer(activity, "javascript:onLoginSuccess('"));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertFalse(lua.isShowing());
        assertEquals("200", answer.getString("code"));
        assertFalse(answer.getString("access_token").isEmpty());
        // the recent-accounts file on shared storage keeps the name; the password and token stay in the app's own folder
        assertTrue(new String(Files.readAllBytes(new File(PathUtils.getPublicFilePath(activity), "game_sdk_u.mark").toPath())).contains("alice16"));
        // The password and the token must appear in no file under the external storage root or the
        // app's external files folder.
        assertFalse(onSharedStorage(activity, "secret16") || onSharedStorage(activity, answer.getString("access_token")));

        bridge(activity, "switchAccount");
        assertEquals("javascript:onLogout()", lastUrl(gameWebView(activity)));
        bridge(activity, "login");
        AccountLoginDialog again = shown(AccountLoginDialog.class);
        // The next login dialog is pre-filled from the account saved by the success above.
        assertEquals("alice16", text(again, "username_et"));
        assertEquals("secret16", text(again, "password_et"));
        tap(again, "arrow_down_iv");
        ListView list = view(again, "list_view");
        // getView(0, null, list) builds a fresh, detached row for the first recent account. The
        // delete icon inside it is found by the id of the dialog's own clear_username_iv view and
        // clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(view(again, "clear_username_iv").getId()).performClick();
        // Deleting a recent account asks for confirmation; once it is confirmed, the username
        // field is emptied.
        tap(latestDialog(), "dy_dialog_ok_tv");
        assertEquals("", text(again, "username_et"));
        again.cancel();
        // Runs the cancel listener's queued work so the page answer is loaded before it is read.
        idle();
        assertEquals("javascript:onLoginFailure('-1', '登录取消')", lastUrl(gameWebView(activity)));
    }

    // A refused login reaches the page as onLoginFailure
    @Test
    public void aRefusedLoginAnswersThePageWithTheServersCode() {
        StubServer.addAccount("dave09", "secret09", "");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        AccountLoginDialog lua = shown(AccountLoginDialog.class);
        ((CheckBox) view(lua, "agree_ck")).setChecked(true);
        tap(lua, "play_game_tv");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(lua, "username_et", "dave09");
        type(lua, "password_et", "wrong-password");
        tap(lua, "play_game_tv");
        // The prefix includes the server's code, so what is left is only the message up to the
        // closing "')".
        assertEquals("账号或密码错误", pageAnswer(activity, "javascript:onLoginFailure('1001', '"));
        // The toast puts the code in parentheses before the message, and the dialog stays open for
        // another try.
        assertEquals("(1001)账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(lua.isShowing());
    }

    // Auto login by password; its switch button logs out
    @Test
    public void autoLoginWelcomesTheSavedAccountAndItsSwitchButtonLogsOut() {
        StubServer.addAccount("bob17", "secret17", "");
        // Seeds the DB account plus the is_auto_login_success flag, so login takes the auto path
        // with its welcome dialog instead of AccountLoginDialog.
        saved("bob17", "secret17");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        assertEquals("欢迎您,bob17", ((TextView) view(latestDialog(), "dy_auto_login_message_tv")).getText().toString());
        pageAnswer(activity, "javascript:onLoginSuccess('");
        // The search runs over every shown dialog. view() returns null for dialogs without the
        // message view, so the null check skips them before the cast.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> view(d, "dy_auto_login_message_tv") != null
                && ((TextView) view(d, "dy_auto_login_message_tv")).getText().toString().contains("欢迎回来")));

        // With the in-memory user cleared, the second activity's auto login can only come from the
        // saved DB account.
        DyUserInfo.getUserInfo().clear();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(next, "login");
        tap(latestDialog(), "dy_switch_account_tv");
        // Advances the paused main looper by two seconds so the delayed work posted by the switch
        // tap runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:onLogout()", lastUrl(gameWebView(next)));
        assertFalse(DyUserInfo.getUserInfo().isLogin());
    }

    // SMS login, then auto login by token at the next start
    @Test
    public void smsLoginSendsTheCodeAfterTheCaptchaAndTheNextStartLogsInByToken() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With the custom-AppKey meta data removed and the config blanked, phone_login_tv opens
        // PhoneLoginDialog, as the next lines assert.
        pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.remove("custom-AppKey");
        OpenApiManager.getInstance().setMobConfig("", "");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        tap(shown(AccountLoginDialog.class), "phone_login_tv");
        PhoneLoginDialog lpa = shown(PhoneLoginDialog.class);
        // Seven digits fail the dialog's own phone check before any request is made.
        type(lpa, "telephone_et", "1380018");
        tap(lpa, "get_tel_verify_code_tv");
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(lpa, "telephone_et", "13800180018");
        Field channel = ChannelUtil.class.getDeclaredField("channel");
        channel.setAccessible(true);
        // An empty channel makes the SMS request carry an empty value, which the server refuses
        // with (400). The finally block sets null back even if the wait fails, so the empty value
        // doesn't stay for the rest of the run.
        channel.set(null, "");
        try {
            tap(lpa, "get_tel_verify_code_tv");
            waitUntil("refused sms config", () -> "(400)参数错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            channel.set(null, null);
        }
        tap(lpa, "get_tel_verify_code_tv");
        waitUntil("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown reads 90 right after sending, or 89 if one tick has already run.
        assertTrue(((TextView) view(lpa, "time_count_tv")).getText().toString().matches("(89|90)秒"));
        // The code that StubServer issued for this number on the send above.
        type(lpa, "verify_code_et", StubServer.lastCode("13800180018"));
        ((CheckBox) view(lpa, "agreen_protrocal_ck")).setChecked(true);
        tap(lpa, "play_game_tv");
        String uid = new JSONObject(pageAnswer(activity, "javascript:onLoginSuccess('")).getString("userId");

        // The request count before the second start; skip(sent) then inspects only requests made
        // by the token login.
        int sent = StubServer.RECEIVED.size();
        DyUserInfo.getUserInfo().clear();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(next, "login");
        assertEquals(uid, new JSONObject(pageAnswer(next, "javascript:onLoginSuccess('")).getString("userId"));
        // A token login is recognised by its call to /member/get_member_info, which a password
        // login in this flow doesn't need.
        assertTrue(StubServer.RECEIVED.stream().skip(sent).anyMatch(r -> r.path.equals("/member/get_member_info")));
    }

    // One-click login without, then with, phone history
    @Test
    public void oneClickLoginThroughTheVerifyPageThenFromTheHistory() throws Exception {
        // FlyVerify.getOperator maps 46000 to cmcc, which makes one-click login available and
        // sends phone_login_tv to the verify page.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("46000");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        tap(shown(AccountLoginDialog.class), "phone_login_tv");
        // resume_login_btn completes the verify page, and the following OK confirms the login.
        tap(latestDialog(), "resume_login_btn");
        tap(latestDialog(), "dy_dialog_ok_tv");
        String uid = new JSONObject(pageAnswer(activity, "javascript:onLoginSuccess('")).getString("userId");

        bridge(activity, "switchAccount");
        bridge(activity, "login");
        tap(shown(AccountLoginDialog.class), "phone_login_tv");
        // Now that a number is in the phone history, phone_login_tv opens MobLocalDialog with that
        // number instead of the verify page.
        MobLocalDialog local = shown(MobLocalDialog.class);
        assertTrue(((TextView) view(local, "phone_num_tv")).getText().toString().startsWith("139"));
        tap(local, "login_tv");
        tap(latestDialog(), "dy_dialog_ok_tv");
        assertEquals(uid, new JSONObject(pageAnswer(activity, "javascript:onLoginSuccess('")).getString("userId"));
        assertFalse(local.isShowing());
    }

    // Recommend popup after a login
    @Test
    public void recommendPopupAfterALoginOpensItsJumpUrl() {
        StubServer.addAccount("carl23", "secret23", "");
        saved("carl23", "secret23");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        // The popup comes from an asynchronous request after the auto login, so it is awaited
        // before shown() looks for it.
        waitUntil("recommend popup", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RecommendDialog));
        RecommendDialog popup = shown(RecommendDialog.class);
        ImageView poster = view(popup, "poster_iv");
        // The poster image loads asynchronously, and the click is made only once a drawable is
        // set.
        waitUntil("poster", () -> poster.getDrawable() != null);
        poster.performClick();
        // The click starts WebViewActivity with the popup's jump URL in the "url" extra and closes
        // the popup.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.gamehub.example/recommend.html?game_id=1001", opened.getStringExtra("url"));
        assertFalse(popup.isShowing());
    }

    // Find account by this device's OAID
    @Test
    public void findAccountListsTheAccountsThisDeviceSignedInTo() {
        // A fixed ANDROID_ID keeps the login below and the later account lookup on the same device
        // id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-j20");
        StubServer.addAccount("erin20", "secret20", "13700000020");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        AccountLoginDialog lua = shown(AccountLoginDialog.class);
        type(lua, "username_et", "erin20");
        type(lua, "password_et", "secret20");
        ((CheckBox) view(lua, "agree_ck")).setChecked(true);
        tap(lua, "play_game_tv");
        pageAnswer(activity, "javascript:onLoginSuccess('");
        bridge(activity, "switchAccount");
        bridge(activity, "login");
        tap(shown(AccountLoginDialog.class), "forget_password_tv");
        tap(shown(FindDialog.class), "find_account_layout");
        FindAccountDialog found = shown(FindAccountDialog.class);
        ListView list = view(found, "list_view");
        // The adapter is filled when the lookup reply arrives, so its count is polled until it has
        // at least one row.
        waitUntil("account list", () -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("erin20", ((TextView) row.findViewById(id("dy_sdk_account_tv"))).getText().toString());
        assertEquals("13700000020", ((TextView) row.findViewById(id("dy_sdk_phone_tv"))).getText().toString());
        assertEquals("梦幻矩阵", ((TextView) row.findViewById(id("dy_game_name_tv"))).getText().toString());
        // Back closes FindAccountDialog, and the AccountLoginDialog beneath is still showing.
        tap(found, "back_iv");
        assertFalse(found.isShowing());
        shown(AccountLoginDialog.class);
    }

    // Reset password by SMS code, then log in with the new one
    @Test
    public void resetPasswordByCodeThenLogInWithTheNewOne() {
        String phone = "13700000021";
        // The phone number is both the username and the bound phone, so the reset by that number
        // targets this account.
        StubServer.addAccount(phone, "oldpass21", phone);
        DyUserInfo.getUserInfo().setUsername(phone);
        DyUserInfo.getUserInfo().setPassword("oldpass21");
        // Like saved() but without the is_auto_login_success flag, so login below opens
        // AccountLoginDialog rather than auto-logging in.
        AccountDbHelper.newInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(DyUserInfo.getUserInfo());
        DyUserInfo.getUserInfo().clear();
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        tap(shown(AccountLoginDialog.class), "forget_password_tv");
        tap(shown(FindDialog.class), "find_password_layout");
        ForgetPasswordDialog fpa = shown(ForgetPasswordDialog.class);
        type(fpa, "telephone_et", phone);
        tap(fpa, "get_tel_verify_code_tv");
        waitUntil("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A code that StubServer did not issue is refused with (1003), and the dialog stays open
        // for a second try.
        type(fpa, "verify_code_et", "12345");
        type(fpa, "password_et", "newpass21");
        tap(fpa, "register_tv");
        waitUntil("wrong code", () -> "(1003)验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(fpa, "verify_code_et", StubServer.lastCode(phone));
        tap(fpa, "register_tv");
        // A successful reset closes the dialog and pre-fills the login dialog with the phone
        // number and the new password.
        waitUntil("reset", () -> !fpa.isShowing());
        AccountLoginDialog lua = shown(AccountLoginDialog.class);
        assertEquals(phone, ((EditText) view(lua, "username_et")).getText().toString());
        assertEquals("newpass21", ((EditText) view(lua, "password_et")).getText().toString());
        ((CheckBox) view(lua, "agree_ck")).setChecked(true);
        tap(lua, "play_game_tv");
        pageAnswer(activity, "javascript:onLoginSuccess('");
    }

    /**
     * Walks the external storage root and the app's external files folder, and reports whether any
     * regular file contains the text. ISO-8859-1 maps each byte to one char, so any binary file
     * can be searched as a String. The IOException is wrapped because the lambda can't throw a
     * checked one, and try-with-resources closes both walk streams.
     */
    private static boolean onSharedStorage(Context context, String secret) throws IOException {
        try (Stream<Path> files = Stream.concat(Files.walk(Environment.getExternalStorageDirectory().toPath()),
                Files.walk(context.getExternalFilesDir(null).toPath()))) {
            return files.filter(Files::isRegularFile).anyMatch(f -> {
                try {
                    return new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains(secret);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /**
     * Resolves a view id by name in the app package; getIdentifier returns 0 when no such id
     * exists.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Writes the account to the DB and marks the last auto login as successful, then clears the
     * in-memory user, so the next start has only the stored state to work from.
     */
    private static void saved(String user, String password) {
        DyUserInfo.getUserInfo().setUsername(user);
        DyUserInfo.getUserInfo().setPassword(password);
        AccountDbHelper.newInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(DyUserInfo.getUserInfo());
        SPManager.saveValue(RuntimeEnvironment.getApplication(), "is_auto_login_success", true);
        DyUserInfo.getUserInfo().clear();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = d;
            }
        }
        assertTrue("no " + type.getSimpleName() + " shown", found != null);
        return (T) found;
    }

    private static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    private static String text(Dialog dialog, String id) {
        return ((EditText) view(dialog, id)).getText().toString();
    }

    /**
     * Polls until the last loaded URL starts with the prefix; String.valueOf turns a missing URL
     * into "null" so startsWith can't throw. Cutting the last two chars drops the closing "')".
     * For example, prefix "javascript:onLoginFailure('1001', '" on
     * "javascript:onLoginFailure('1001', '账号或密码错误')" yields "账号或密码错误".
     */
    private String pageAnswer(MainActivity activity, String prefix) {
        waitUntil(prefix, () -> String.valueOf(lastUrl(gameWebView(activity))).startsWith(prefix));
        String url = lastUrl(gameWebView(activity));
        successes += prefix.contains("Success") ? 1 : 0;
        return url.substring(prefix.length(), url.length() - 2);
    }
}
