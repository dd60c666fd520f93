/*
 * Checks first launch with no stored consent. The splash and the agreement dialog show, both
 * WebViews expose the dyGame bridge, and nothing loads until the user answers. Agreeing stores the
 * flag, starts Umeng, requests three permissions and loads the game URL with its game_id and
 * media_id parameters. A second activity then skips the dialog and loads the same URL, while
 * disagreeing loads the game without any permission request.
 */
package com.melvilia.gameh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.melvilia.AppTestBase;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Start and the user agreement. */
public class StartAndAgreementTest extends AppTestBase {

    @Test
    public void firstRunAgreeLoadsGameWithParamsAndNextStartSkipsDialog() {
        MainActivity activity = startApp(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_layout).getVisibility());
        assertNotNull(shadowOf(gameWebView(activity)).getJavascriptInterface("dyGame"));
        assertNotNull(shadowOf(payWebView(activity)).getJavascriptInterface("dyGame"));
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // No URL is loaded while the agreement is unanswered.
        assertNull(lastUrl(gameWebView(activity)));

        tap(dialog, "agree_tv");
        assertFalse(dialog.isShowing());
        assertTrue(SPManager.getValue(activity, "agree_user_protocol", false));
        // Umeng's init status is polled rather than asserted at once.
        waitUntil("Umeng init", () -> UMConfigure.getInitStatus());
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, permissions.length);
        // A zero-filled array marks all three permissions granted, because 0 is
        // PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(0, permissions, new int[3]);
        Uri url = Uri.parse(lastUrl(gameWebView(activity)));
        assertEquals("www.gamehub.example", url.getHost());
        assertEquals("1001", url.getQueryParameter("game_id"));
        assertEquals("matrix", url.getQueryParameter("media_id"));

        // Resetting the shown dialogs lets the null check prove the second start showed none.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(latestDialog());
        second.onRequestPermissionsResult(0, permissions, new int[3]);
        // The whole URL, query parameters included, must match what the first start loaded.
        assertEquals(url.toString(), lastUrl(gameWebView(second)));
    }

    @Test
    public void disagreeStillLoadsTheGameWithoutAskingPermissions() {
        MainActivity activity = startApp(false);
        tap(latestDialog(), "disagree_tv");
        // Disagreeing leaves the consent flag false, so the dialog's answer is not stored as
        // agreement.
        assertFalse(SPManager.getValue(activity, "agree_user_protocol", false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(lastUrl(gameWebView(activity)).startsWith("https://www.gamehub.example/"));
    }
}
