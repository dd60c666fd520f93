/*
 * Requests an SMS verification code for a mobile number, first asking the server whether a slider
 * captcha must be passed. A loading indicator is shown while the config is fetched and hidden when
 * it returns. If the response is OK and its data has captcha equal to 1, a captcha dialog is
 * shown, and on a pass its token goes into the code request. Otherwise the code is requested at
 * once with an empty token. A non-OK config response is handed straight back to the caller.
 */
package com.melvilia.gamesdk.c.utils.alicom_captcha;

import android.content.Context;

import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.alicom.gtcaptcha4.AlicomCaptcha4Config;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.api.DyApi;

public class AlicomCaptchaHelper {
    /**
     * The scene and mobile values are passed unchanged to reqPhoneCode, and requestCallback gets
     * that request's result.
     */
    public static void verifyWithCaptcha(final Context context, final String scene
            , final String mobile, final RequestCallback requestCallback) {
        LoadingUtil.showLoading(context);
        DyApi.getSmsConfig(context, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingUtil.hideLoading();
                // A non-OK config response skips the code request and is delivered through
                // requestCallback.onSuccess, so the caller must check the body itself.
                if(JSONUtils.isResponseOK(result)){
                    // optInt yields 0 when captcha is absent, so a missing field leads to a direct
                    // code request.
                    if(JSONUtils.formatJSONObjectWithData(result).optInt("captcha")==1){
                        //显示滑动验证
                        AlicomCaptcha4Config alicomCaptcha4Config = new AlicomCaptcha4Config.Builder()
                                .setLanguage("zh")
                                .setTimeOut(10000)
                                .setCanceledOnTouchOutside(false)
                                .build();
                        // The dialog times out after 10000 ms and is not dismissed by outside
                        // taps.
                        AlicomCaptcha4Client.getClient(context)
                                .init("YOUR_CAPTCHA_ID", alicomCaptcha4Config)
                                .addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                                    @Override
                                    public void onSuccess(boolean result, String data) {
                                        // On a pass, data is sent as the captcha argument of
                                        // reqPhoneCode.
                                        if(result){
                                            LoadingUtil.showLoading(context);
                                            new DyApi().reqPhoneCode(scene, mobile, data, requestCallback);
                                        }else {
                                            // A failed verification turns data into the exception
                                            // message, with isOnCallback false.
                                            requestCallback.onError(new Exception(data), false);
                                        }
                                    }
                                })
                                .addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
                                    @Override
                                    public void onFailure(String errorMessage) {
                                        // This path only shows a toast; requestCallback is never
                                        // called.
                                        ToastUtils.showLong(errorMessage);
                                    }
                                })
                                .verifyWithCaptcha();
                    }else {
                        LoadingUtil.showLoading(context);
                        // An empty string is sent as the captcha value when the server does not
                        // require one.
                        new DyApi().reqPhoneCode(scene, mobile, "", requestCallback);
                    }
                }else {
                    requestCallback.onSuccess(result);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // When the config request fails, the error is only shown as a toast and
                // requestCallback is not notified.
                LoadingUtil.hideLoading();
                ToastUtils.showShort(ex);
            }
        });
    }
}
