/*
 * Drives the in-app update flow from the game page's load events. The version sent to /app/upgrade
 * comes from the dy-update-version meta-data, which the test edits in the installed package info.
 * Sending 8.1.0, the version the dialog offers, gets no dialog. 8.0.0 gets one UpdateDialog even
 * when the page finishes twice. A failed download offers a retry, and the retry ends in an install
 * intent through the file provider. Requests are counted per version to show each activity checks
 * only once.
 */
package com.melvilia.gamesdk.u.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.AppTestBase;
import com.melvilia.gameh5.MainActivity;
import com.melvilia.gameh5.R;
import com.melvilia.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Update check, download and install. */
public class UpdateJobTest extends AppTestBase {

    @Test
    public void firstPageAsksOnceDownloadFailsThenRetryInstallsThroughFileProvider() {
        StubServer.RECEIVED.clear();
        // The shadow exposes the installed package's metaData, so each edit applies to the next
        // check.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.melvilia.matrix").applicationInfo.metaData;
        meta.putString("dy-update-version", "8.1.0");
        // With 8.1.0 the check runs once and no update dialog shows.
        pageFinished(startApp(true));
        waitUntil("no-update answer", () -> asked("8.1.0") == 1);
        meta.putString("dy-update-version", "8.0.0");
        MainActivity activity = startApp(true);
        // The page finishes twice, yet only one check and one dialog must follow.
        pageFinished(activity);
        pageFinished(activity);
        // A finished page hides both the splash and the progress bar.
        assertEquals(View.GONE, activity.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        waitUntil("update dialog", () -> latestDialog() instanceof UpdateDialog);
        assertEquals(1, asked("8.0.0"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count());
        Dialog dialog = latestDialog();
        assertEquals("v8.1.0", text(dialog, "version_tv"));
        assertEquals("修复已知问题", text(dialog, "content_tv").trim());
        // A visible next button means the update can be put off.
        assertEquals(View.VISIBLE, view(dialog, "next_tv").getVisibility());

        String apk = System.getProperty("stub.apk");
        // Pointing stub.apk at a name with no file makes the download fail, so the error toast
        // shows.
        System.setProperty("stub.apk", apk + ".missing");
        try {
            tap(dialog, "update_now_tv");
            waitUntil("error toast", () -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so the retry, and any later test, gets the real file.
            System.setProperty("stub.apk", apk);
        }
        assertEquals("下载失败，点击重试", text(dialog, "update_status_tv"));
        // After a failure the status text turns into the retry control.
        tap(dialog, "update_status_tv");
        waitUntil("install intent", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The APK is named from the package name plus the version. It is shared through the file
        // provider's content URI, with a read grant so the installer can open it.
        assertEquals("content://com.melvilia.matrix.DyGameSdkFileProvider/dy_download/com.melvilia.matrix8.1.0.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A finished download leaves the progress bar at 100.
        assertEquals(100, ((ProgressBar) view(dialog, "progress_bar")).getProgress());

        // The check must answer false for the version value "beta", which the waitUntil label
        // calls a refused check.
        meta.putString("dy-update-version", "beta");
        Boolean[] answer = {null};
        UpdateHelper.getInstance().checkUpdate(activity, updateNow -> answer[0] = updateNow);
        waitUntil("answer to a refused check", () -> answer[0] != null);
        assertFalse(answer[0]);
    }

    /**
     * Plays the WebView's page-finished event for the game's current URL.
     */
    private static void pageFinished(MainActivity activity) {
        WebView game = gameWebView(activity);
        client(game).onPageFinished(game, lastUrl(game));
    }

    /**
     * Counts /app/upgrade requests that carried the given version.
     */
    private static long asked(String version) {
        return StubServer.RECEIVED.stream().filter(r -> r.path.equals("/app/upgrade") && version.equals(r.params.get("version"))).count();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
