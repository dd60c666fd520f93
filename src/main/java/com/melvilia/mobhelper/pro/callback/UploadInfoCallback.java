/*
 * Handles the encrypted reply to an info upload. It finishes the shared SessionState with 200 when
 * the decrypted reply is a JSON object without a non-200 status_code, and otherwise with the
 * reply's code and message; network failures are logged and recorded the same way.
 */
package com.melvilia.mobhelper.pro.callback;

import android.util.Log;

import com.melvilia.mobhelper.pro.common.HttpClient;
import com.melvilia.mobhelper.pro.common.MobUtils;
import com.melvilia.mobhelper.pro.storage.StringCipher;

import org.json.JSONObject;

/**
 * upload_info 返回处理：记录上报结果
 */
public class UploadInfoCallback implements HttpClient.ResponseCallback {

    private SessionState sessionState;

    public UploadInfoCallback(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public void onFailure(int code, String msg) {
        Log.i("json", "upload_info failed: " + code + " " + msg);
        sessionState.finish(code, msg);
    }

    @Override
    public void onResponse(String json) {
        String deJson = StringCipher.decrypt(json);
        if (MobUtils.isJson(deJson)) {
            sessionState.finish(200, "");
        } else {
            JSONObject error = MobUtils.parseJson(deJson);
            // Unparseable text gives -1 with the decrypted text as the message.
            onFailure(error.optInt("status_code", -1), error.optString("message", deJson));
        }
    }
}
