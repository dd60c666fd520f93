/*
 * Defines only the two-method callback that receives either a reply body or a failure code and
 * message.
 */
package com.melvilia.mobhelper.pro.common;

/**
 * 网络请求，请求本身见 MobUtils.post
 */
public class HttpClient {

    public interface ResponseCallback {

        void onFailure(int code, String msg);

        void onResponse(String json);
    }
}
