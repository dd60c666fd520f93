// Stand-in for the OAID library (Android_CN_OAID, here com.melvilia.oaid.api), which no registry here serves:
// answers asynchronously on the main thread with a stable id made from Settings.Secure.ANDROID_ID
// (UUID.nameUUIDFromBytes of it), or onOAIDGetError when there is no ANDROID_ID.
package com.melvilia.oaid.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceID {

    public static void getOAID(Context context, final IGetter getter) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(androidId)) {
                    getter.onOAIDGetError(new Exception("OAID unavailable: no ANDROID_ID"));
                } else {
                    getter.onOAIDGetComplete(UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString());
                }
            }
        });
    }
}
