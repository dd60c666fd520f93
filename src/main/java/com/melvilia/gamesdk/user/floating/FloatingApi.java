/*
 * Asks the server whether the floating button should show a red dot: reqFloatingRed posts the
 * current access_token to /member/floating_red and hands the callback the show value from the
 * reply's data. A reply that fails JSONUtils.isResponseOK, or a request error, gives 0 instead.
 */
package com.melvilia.gamesdk.user.floating;

import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮球红点接口
 */
public class FloatingApi {

    public interface OnShowRedCallback {
        /**
         * @param show 大于 0 时显示红点
         */
        void onShowRedCallback(int show);
    }

    public FloatingApi() {
    }

    public void reqFloatingRed(final OnShowRedCallback onShowRedCallback) {
        Map<String, String> requestParams = new HashMap<>();
        // The token is read from DyUserInfo when the request is built, not when the reply arrives.
        requestParams.put("access_token", DyUserInfo.getUserInfo().getAccessToken());
        Request.post(requestParams, "/member/floating_red", new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                int show = 0;
                if (JSONUtils.isResponseOK(result)) {
                    // optInt gives 0 when show is missing or not numeric, so a malformed reply
                    // hides the dot, while {"show":2} shows it.
                    show = JSONUtils.formatJSONObjectWithData(result).optInt("show");
                }
                if (onShowRedCallback != null) {
                    onShowRedCallback.onShowRedCallback(show);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (onShowRedCallback != null) {
                    onShowRedCallback.onShowRedCallback(0);
                }
            }
        });
    }
}
