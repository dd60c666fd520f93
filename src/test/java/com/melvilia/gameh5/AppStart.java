package com.melvilia.gameh5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilia.AppTestBase;

import org.junit.Test;

/**
 * The app's start: `mvn -B test -Dtest=AppStart`. Starts the app as Android does, prints the screen a new user sees
 * (the agreement dialog), taps 同意 and prints the URL the game page loads.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = startApp(false);
        Dialog dialog = latestDialog();
        System.out.println("=== 屏幕 / screen: " + activity.getClass().getName() + " (splash shown)");
        printTexts(dialog.getWindow().getDecorView(), "  ");
        tap(dialog, "agree_tv");
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("=== 点击 同意; permissions asked: " + String.join(", ", permissions));
        activity.onRequestPermissionsResult(0, permissions, new int[permissions.length]);
        System.out.println("=== game WebView loads: " + lastUrl(gameWebView(activity)));
    }

    private static void printTexts(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
