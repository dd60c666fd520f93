// Stand-in for the Alibaba Cloud (Alicom) GeeTest v4 slider-captcha SDK (com.alicom.gtcaptcha4), which no registry here
// serves: verifyWithCaptcha() passes at once and answers onSuccess(true, token JSON) on the main thread, the JSON holding
// captcha_id, lot_number, pass_token, gen_time and captcha_output as the real SDK's result does.
package com.alicom.gtcaptcha4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class AlicomCaptcha4Client {

    public interface OnSuccessListener {
        void onSuccess(boolean result, String data);
    }

    public interface OnFailureListener {
        void onFailure(String errorMessage);
    }

    private String captchaId;
    private AlicomCaptcha4Config config;
    private OnSuccessListener onSuccessListener;
    private OnFailureListener onFailureListener;

    /**
     * Here the Context is dropped and the config stored by init is never read, so no challenge
     * view is built or shown, whereas the SDK uses both to display its captcha to the user.
     */
    private AlicomCaptcha4Client(Context context) {
    }

    public static AlicomCaptcha4Client getClient(Context context) {
        return new AlicomCaptcha4Client(context);
    }

    public AlicomCaptcha4Client init(String captchaId, AlicomCaptcha4Config config) {
        this.captchaId = captchaId;
        this.config = config;
        return this;
    }

    public AlicomCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        this.onSuccessListener = listener;
        return this;
    }

    public AlicomCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        this.onFailureListener = listener;
        return this;
    }

    public AlicomCaptcha4Client verifyWithCaptcha() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String data;
                try {
                    data = new JSONObject()
                            .put("captcha_id", captchaId)
                            .put("lot_number", UUID.randomUUID().toString().replace("-", ""))
                            .put("pass_token", UUID.randomUUID().toString().replace("-", ""))
                            .put("gen_time", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("captcha_output", UUID.randomUUID().toString())
                            .toString();
                } catch (Exception e) {
                    if (onFailureListener != null) {
                        onFailureListener.onFailure(String.valueOf(e.getMessage()));
                    }
                    return;
                }
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(true, data);
                }
            }
        });
        return this;
    }
}
