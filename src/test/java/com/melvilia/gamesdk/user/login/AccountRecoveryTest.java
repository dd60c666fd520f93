package com.melvilia.gamesdk.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.AppTestBase;
import com.melvilia.gameh5.MainActivity;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.FPA;
import com.melvilia.gamesdk.u.other.RecommendDialog;
import com.melvilia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J20 find account and J21 reset password, reached from the login dialog's "forgot password". */
public class AccountRecoveryTest extends AppTestBase {

    private int successes;

    @Before
    public void freshUser() {
        DyUserInfo.getUserInfo().clear();
        new File(PathUtils.getPublicFilePath(RuntimeEnvironment.getApplication()), "game_sdk_u.mark").delete();
    }

    // every login success asks for the recommend popup: let those answers arrive before the next test starts
    @After
    public void awaitRecommendPopups() {
        waitUntil("recommend popups", () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RecommendDialog).count() >= successes);
    }

    // J20: find account by this device's OAID
    @Test
    public void findAccountListsTheAccountsThisDeviceSignedInTo() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-j20");
        StubServer.addAccount("erin20", "secret20", "13700000020");
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        LUA lua = shown(LUA.class);
        type(lua, "username_et", "erin20");
        type(lua, "password_et", "secret20");
        ((CheckBox) view(lua, "agree_ck")).setChecked(true);
        tap(lua, "play_game_tv");
        loggedIn(activity);
        bridge(activity, "switchAccount");
        bridge(activity, "login");
        tap(shown(LUA.class), "forget_password_tv");
        tap(shown(FindDialog.class), "find_account_layout");
        FindAccountDialog found = shown(FindAccountDialog.class);
        ListView list = view(found, "list_view");
        waitUntil("account list", () -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("erin20", ((TextView) row.findViewById(id("dy_sdk_account_tv"))).getText().toString());
        assertEquals("13700000020", ((TextView) row.findViewById(id("dy_sdk_phone_tv"))).getText().toString());
        assertEquals("梦幻矩阵", ((TextView) row.findViewById(id("dy_game_name_tv"))).getText().toString());
        tap(found, "back_iv");
        assertFalse(found.isShowing());
        shown(LUA.class);
    }

    // J21: reset password by SMS code, then log in with the new one
    @Test
    public void resetPasswordByCodeThenLogInWithTheNewOne() {
        String phone = "13700000021";
        StubServer.addAccount(phone, "oldpass21", phone);
        DyUserInfo.getUserInfo().setUsername(phone);
        DyUserInfo.getUserInfo().setPassword("oldpass21");
        AccountDbHelper.newInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(DyUserInfo.getUserInfo());
        DyUserInfo.getUserInfo().clear();
        MainActivity activity = startApp(true);
        bridge(activity, "login");
        tap(shown(LUA.class), "forget_password_tv");
        tap(shown(FindDialog.class), "find_password_layout");
        FPA fpa = shown(FPA.class);
        type(fpa, "telephone_et", phone);
        tap(fpa, "get_tel_verify_code_tv");
        waitUntil("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(fpa, "verify_code_et", "12345");
        type(fpa, "password_et", "newpass21");
        tap(fpa, "register_tv");
        waitUntil("wrong code", () -> "(1003)验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(fpa, "verify_code_et", StubServer.lastCode(phone));
        tap(fpa, "register_tv");
        waitUntil("reset", () -> !fpa.isShowing());
        LUA lua = shown(LUA.class);
        assertEquals(phone, ((EditText) view(lua, "username_et")).getText().toString());
        assertEquals("newpass21", ((EditText) view(lua, "password_et")).getText().toString());
        ((CheckBox) view(lua, "agree_ck")).setChecked(true);
        tap(lua, "play_game_tv");
        loggedIn(activity);
    }

    private void loggedIn(MainActivity activity) {
        waitUntil("login", () -> String.valueOf(lastUrl(gameWebView(activity))).startsWith("javascript:onLoginSuccess"));
        successes++;
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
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
}
