/*
 * Loads images from a URL into ImageView widgets. image() lazily creates one shared ImageManager,
 * whose bind downloads and decodes the image on a two-thread pool and then sets the bitmap on the
 * main thread. Nothing is cached, so each bind downloads again.
 */
package com.melvilia.gamesdk.c.http.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载入口：x.image().bind(imageView, url)
 */
public class x {

    private static ImageManager imageManager;

    public static ImageManager image() {
        // Created on first use and reused afterwards.
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    public static class ImageManager {

        private final ExecutorService executor = Executors.newFixedThreadPool(2);

        /**
         * 子线程下载图片，主线程设置到 ImageView
         */
        public void bind(final ImageView view, final String url) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        InputStream in = connection.getInputStream();
                        // decodeStream returns null for data it can't decode; then the view is
                        // left as it was.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Views may only be touched on the main thread, hence the
                                    // handoff through the main looper.
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Network and decode errors are only printed; the view keeps its current
                        // image.
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }
}
