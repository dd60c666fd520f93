/*
 * Runs DyMobApi through one ordered scenario in which each step relies on the previous one. Init
 * asks StubServer for a device code, and the verify switch is then read. A phone number is fetched
 * first with a token FlyVerify never issued, then with tokens from its verify page. The result is
 * checked in the encrypted history, then uploaded, and finally restored by a later init after the
 * local history is deleted. Requests are checked through sent(), which reads the last recorded
 * parameters for a path in StubServer.RECEIVED.
 */
package com.melvilia.mobhelper.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.melvilia.AppTestBase;
import com.melvilia.gameh5.MainActivity;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.mobhelper.pro.storage.StringCipher;
import com.melvilia.stub.StubServer;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.VerifyCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The phone helper API: init, canUseMobVerify, getPhoneNum and its history, uploadMobData, setOAID. */
public class DyMobApiJobTest extends AppTestBase {

    @Test
    public void deviceCodeVerifyPhoneHistoryAndUpload() {
        MainActivity activity = startApp(true);
        // Cleared after startApp so sent() sees only requests made from the init below.
        StubServer.RECEIVED.clear();
        // IMEI and OAID are set before init because the device-code request carries both, as
        // checked on the next lines.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei(0, "860000000000281");
        DyApiImpl.getDyApi().setOAID("oaid-j28");
        DyMobApi.init(activity, "mob-app-key-1001", "mob-app-secret-1001");
        waitUntil("device code asked", () -> sent("/auth/search_device_code") != null);
        assertEquals("oaid-j28|mob-app-key-1001|860000000000281", sent("/auth/search_device_code").get("oaid") + "|"
                + sent("/auth/search_device_code").get("pb_app_id") + "|" + sent("/auth/search_device_code").get("imei1"));
        // One-element array so the lambda can write the answer; -1 means no answer yet.
        int[] use = {-1};
        DyMobApi.canUseMobVerify(activity, open -> use[0] = open);
        waitUntil("verify switch", () -> use[0] == 1);

        List<String> replies = new ArrayList<>();
        OnPhoneCallback callback = new OnPhoneCallback() {
            @Override
            public void onSuccess(String phoneNum) {
                replies.add(phoneNum);
            }

            @Override
            public void onFailure(int code, String msg) {
                replies.add(code + " " + msg);
            }
        };
        // This token is not in FlyVerify.ISSUED_TOKENS, so the server answers 4001 and no number
        // is added to the history.
        DyMobVerifyResult forged = new DyMobVerifyResult();
        forged.setToken("fly-token-forged");
        DyMobApi.getPhoneNum(activity, forged, callback);
        waitUntil("error reply", () -> replies.size() == 1);
        assertEquals("4001 token无效", replies.get(0));
        assertFalse(DyMobApi.hasMobHistory(activity));

        // 46000 makes FlyVerify report cmcc, and the /auth/verify request then carries operator
        // "1", as asserted below.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("46000");
        // verify() only posts to the main looper; the idle() below opens the page. onComplete
        // reuses the same callback, so its reply lands at index 1.
        FlyVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(VerifyResult result) {
                DyMobVerifyResult mine = new DyMobVerifyResult();
                mine.setOperator(result.getOperator());
                mine.setOpToken(result.getOpToken());
                mine.setToken(result.getToken());
                DyMobApi.getPhoneNum(activity, mine, callback);
            }

            @Override
            public void onOtherLogin() {
            }

            @Override
            public void onUserCanceled() {
            }

            @Override
            public void onFailure(VerifyException e) {
                replies.add("verify failed");
            }
        });
        idle();
        View page = latestDialog().getWindow().getDecorView();
        // The first CheckBox and the first Button found depth-first are the agreement box and the
        // login button; without the check the button only shows a toast.
        find(page, CheckBox.class).setChecked(true);
        find(page, Button.class).performClick();
        waitUntil("phone", () -> replies.size() == 2);
        String phone = replies.get(1);
        assertTrue(phone, phone.matches("139\\d{8}") && "1".equals(sent("/auth/verify").get("operator")));
        assertEquals(List.of(phone), DyMobApi.getHistoryPhoneList(activity));
        String stored = activity.getSharedPreferences("dy_mob_helper", 0).getString("mob_phone_number_list", "");
        // The stored value must not hold the number in plain text and must decrypt to exactly it.
        assertTrue(!stored.contains(phone) && phone.equals(StringCipher.decrypt(stored)));

        DyMobApi.uploadMobData(activity, phone);
        waitUntil("upload", () -> sent("/auth/upload_info") != null);
        assertEquals(phone + "|1", sent("/auth/upload_info").get("mobile") + "|" + sent("/auth/upload_info").get("verify_mode"));
        StubServer.RECEIVED.clear();
        DyMobApi.init(activity, "mob-app-key-1001", "mob-app-secret-1001");
        use[0] = -1;
        DyMobApi.canUseMobVerify(activity, open -> use[0] = open);
        waitUntil("verify switch again", () -> use[0] == 1);
        // A second init on this device makes no new device-code request.
        assertEquals(null, sent("/auth/search_device_code"));

        // The app's history cleared: init brings it back from the phones verified on this device (a device never
        // verified got an empty list from the first init above).
        activity.getSharedPreferences("dy_mob_helper", 0).edit().remove("mob_phone_number_list").commit();
        // Removing both the preference entry and the dy_mob_secure file is what makes
        // hasMobHistory false here.
        activity.deleteFile("dy_mob_secure");
        assertFalse(DyMobApi.hasMobHistory(activity));
        DyMobApi.init(activity, "mob-app-key-1001", "mob-app-secret-1001");
        waitUntil("history restored", () -> DyMobApi.hasMobHistory(activity));
        assertEquals(List.of(phone), DyMobApi.getHistoryPhoneList(activity));
    }

    /**
     * Parameters of the last recorded request to this path, or null if none was made.
     */
    private static Map<String, String> sent(String path) {
        Map<String, String> last = null;
        for (StubServer.Recorded r : StubServer.RECEIVED) {
            if (r.path.equals(path)) {
                last = r.params;
            }
        }
        return last;
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its children in order, or null. For a non-ViewGroup the loop condition fails at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
