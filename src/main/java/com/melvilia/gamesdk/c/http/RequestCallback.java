/*
 * Callback base where subclasses must supply onSuccess and onError, while onCancelled and
 * onFinished default to doing nothing. Request delivers the server's response string to it.
 */
package com.melvilia.gamesdk.c.http;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;

/**
 * 网络请求回调，result 为服务端返回的字符串
 */
public abstract class RequestCallback<T> implements Callback.CommonCallback<T> {

    public RequestCallback() {
    }

    @Override
    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(Throwable ex, boolean isOnCallback);

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
