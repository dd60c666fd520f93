/*
 * Handles the encrypted reply to a device-code lookup. It decrypts the reply, treats a status_code
 * other than 200 as a failure, keeps distinct entries of at least 11 characters from the data
 * array, and saves them as local history only when the device has none yet. On both paths it
 * finishes the shared SessionState before the optional delegate runs, so anyone polling the state
 * sees the outcome first.
 */
package com.melvilia.mobhelper.pro.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.mobhelper.pro.common.HttpClient;
import com.melvilia.mobhelper.pro.common.MobUtils;
import com.melvilia.mobhelper.pro.storage.PhoneHistory;
import com.melvilia.mobhelper.pro.storage.SecureStore;
import com.melvilia.mobhelper.pro.storage.StringCipher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * search_device_code 返回处理：服务端按设备标识找回的取号历史（data 为号码数组）写回本地，再转给 delegate
 */
public class DeviceCodeCallback implements HttpClient.ResponseCallback {

    private SessionState sessionState;
    private HttpClient.ResponseCallback delegate;
    private Context context;

    public DeviceCodeCallback(SessionState sessionState, HttpClient.ResponseCallback delegate, Context context) {
        this.sessionState = sessionState;
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public void onFailure(int code, String msg) {
        // Recorded first so the state reflects the failure even when there is no delegate.
        sessionState.finish(code, msg);
        if (delegate != null) {
            delegate.onFailure(code, msg);
        }
    }

    @Override
    public void onResponse(String json) {
        String deJson = StringCipher.decrypt(json);
        // isJson is false for empty text, unparseable text and objects with a non-200 status_code.
        // {"status_code":403,"message":"x"} becomes onFailure(403, "x"); unparseable text makes
        // parseJson return an empty object, giving -1 with the decrypted text as the message.
        if (!MobUtils.isJson(deJson)) {
            JSONObject error = MobUtils.parseJson(deJson);
            onFailure(error.optInt("status_code", -1), error.optString("message", deJson));
            return;
        }
        JSONArray data = MobUtils.parseJson(deJson).optJSONArray("data");
        List<String> phoneList = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                String phone = data.optString(i);
                // Array order is kept. ["12345678901","12345678901","123"] keeps one number: the
                // duplicate and the short entry are skipped.
                if (!TextUtils.isEmpty(phone) && phone.length() >= 11 && !phoneList.contains(phone)) {
                    phoneList.add(phone);
                }
            }
        }
        // Only writes when nothing is stored yet, so an existing local history is never replaced
        // by the server's copy. The numbers are saved comma-joined in array order, and
        // PhoneHistory.getHistory later reverses them. If SecureStore.save throws after putString,
        // the preferences hold the list but the file does not; the error is only printed.
        if (phoneList.size() > 0 && PhoneHistory.getHistory(context).size() == 0) {
            try {
                String cryptResult = StringCipher.encrypt(TextUtils.join(",", phoneList));
                MobUtils.putString(context, "mob_phone_number_list", cryptResult);
                SecureStore.save(cryptResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("json", "search_device_code phones = " + phoneList.size());
        // Success is recorded even when data was absent or nothing was saved.
        sessionState.finish(200, "");
        if (delegate != null) {
            // The delegate gets the decrypted text, not the raw reply.
            delegate.onResponse(deJson);
        }
    }
}
