/*
 * Downloads a URL to a file on a pool of two worker threads and reports to a
 * Callback.ProgressCallback on the main thread. Each callback is posted to the main Looper, so
 * callbacks arrive in order: onWaiting, then onStarted, then onLoading once per chunk read. Last
 * comes onSuccess or onError, each followed by onFinished. At most two downloads run at once;
 * further calls wait in the executor's queue.
 */
package com.melvilia.gamesdk.c.utils.download;

import android.os.Handler;
import android.os.Looper;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：子线程下载，主线程回调进度和结果
 */
public class DownloadManager {

    private static DownloadManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(final String url, final String savePath, final Callback.ProgressCallback<File> callback) {
        final DownloadTask task = new DownloadTask(url, savePath, callback);
        // onWaiting is posted before the task is submitted, so its message is queued on the main
        // thread ahead of the task's onStarted post.
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onWaiting();
            }
        });
        executor.execute(task);
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class DownloadTask implements Runnable {
        private final String url;
        private final String savePath;
        private final Callback.ProgressCallback<File> callback;

        DownloadTask(String url, String savePath, Callback.ProgressCallback<File> callback) {
            this.url = url;
            this.savePath = savePath;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The target path is set up before any network work so the catch block can delete it
            // on any failure.
            final File file = new File(savePath);
            HttpURLConnection connection = null;
            try {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStarted();
                    }
                });
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                // Only 2xx counts as success. A 404, for example, throws HttpException and reaches
                // the error path.
                if (code < 200 || code >= 300) {
                    throw new HttpExceptionUtils.HttpException(code, "HTTP " + code + " " + connection.getResponseMessage());
                }
                // getContentLength is -1 when the server sends no length, and that -1 is passed
                // through unchanged as total to onLoading.
                final long total = connection.getContentLength();
                File parent = file.getParentFile();
                // Missing parent directories are created first so that FileOutputStream can open
                // the file.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long current = 0;
                int len;
                try {
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        // One main-thread post per read of up to 8192 bytes. For example, a
                        // 20000-byte body read in full chunks reports current as 8192, then 16384,
                        // then 20000.
                        postLoading(total, current);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(file);
                        callback.onFinished();
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
                // Removes whatever was written, and also any file already at savePath, even when
                // the failure came before writing began.
                file.delete();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e, false);
                        callback.onFinished();
                    }
                });
            } finally {
                // Runs on both the success and error paths, after the result has been posted.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void postLoading(final long total, final long current) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(total, current, true);
                }
            });
        }
    }
}
