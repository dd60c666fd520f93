/*
 * Sends form-encoded POST requests on a three-thread pool and hands the outcome to a callback on
 * the main thread. post fixes the URL as base address plus path, runs doPost in the background,
 * then posts deliverSuccess or deliverError to the main looper; both skip delivery if the returned
 * Cancelable was cancelled by then. doPost can also be called directly for a blocking request.
 */
package com.melvilia.gamesdk.c.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：表单 POST 到 HttpUrl 的域名 + path，子线程请求，主线程回调
 */
public class Request {

    private static final String TAG = "dysdk";
    private static final int TIMEOUT = 15000;
    /**
     * At most three requests run at once; more wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Callback.Cancelable post(final Map<String, String> params, final String path, final RequestCallback callback) {
        final RequestCancelable cancelable = new RequestCancelable();
        // Built now, so a later HttpUrl.changeHost does not redirect a request that is already
        // queued.
        final String url = HttpUrl.getBaseUrl() + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = doPost(url, params);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            deliverSuccess(cancelable, callback, result);
                        }
                    });
                } catch (final Exception e) {
                    // A failure posts deliverError with isOnCallback false, meaning the error came
                    // from the request itself rather than from the callback.
                    Log.i(TAG, "request " + url + " error: " + e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            deliverError(cancelable, callback, e, false);
                        }
                    });
                }
            }
        });
        return cancelable;
    }

    /**
     * The callback is a raw RequestCallback, so passing the String result to onSuccess is an
     * unchecked call.
     */
    @SuppressWarnings("unchecked")
    private static void deliverSuccess(RequestCancelable cancelable, RequestCallback callback, String result) {
        // A cancelled request or a null callback gets no call at all, not even onFinished;
        // cancelling never triggers onCancelled.
        if (cancelable.isCancelled() || callback == null) {
            return;
        }
        try {
            callback.onSuccess(result);
        } catch (Throwable e) {
            // An exception thrown by onSuccess is reported through onError with isOnCallback true,
            // and onFinished still follows.
            e.printStackTrace();
            callback.onError(e, true);
        }
        callback.onFinished();
    }

    private static void deliverError(RequestCancelable cancelable, RequestCallback callback, Throwable ex, boolean isOnCallback) {
        if (cancelable.isCancelled() || callback == null) {
            return;
        }
        callback.onError(ex, isOnCallback);
        callback.onFinished();
    }

    /**
     * 同步表单 POST，返回内容；非 2xx 抛出 HttpException
     */
    public static String doPost(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent empty; e.g. {a="1 2", b=null} encodes to a=1+2&b=, pairs in
                // the map's iteration order.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = body.toString().getBytes("UTF-8");
            // The body length is known up front, so the request is streamed with a fixed
            // Content-Length instead of being buffered or chunked.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            int code = connection.getResponseCode();
            // Any status outside 200-299, including a redirect the connection did not follow,
            // throws HttpException carrying that status, e.g. 500 gives code 500.
            if (code < 200 || code >= 300) {
                throw new HttpExceptionUtils.HttpException(code, "HTTP " + code + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * cancel() only sets a flag read on the main thread at delivery time; the HTTP call itself
     * keeps running.
     */
    private static class RequestCancelable implements Callback.Cancelable {
        /**
         * volatile because the flag may be set on one thread and read on another.
         */
        private volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }
    }
}
