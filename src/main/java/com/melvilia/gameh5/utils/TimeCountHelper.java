/*
 * Ticks once a second on a single background thread, posting onTimerCallback(1) to the activity's
 * UI thread. It stops when shutdown sets the stop flag or when the activity is null or finishing.
 * With isShowNow, one tick is posted at once, before the first one-second wait. Each startCount
 * creates a new executor and clears the shared flag, so an earlier loop keeps ticking; shutdown
 * must come before a restart.
 */
package com.melvilia.gameh5.utils;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimeCountHelper {
    private ExecutorService singleThreadExecutor;
    /**
     * Volatile so the worker thread sees the write from shutdown; it starts true, so isShutdown
     * reports true before the first start.
     */
    private volatile boolean isStop = true;
    private Runnable runnable;

    public void startCount(final Activity activity, final boolean isShowNow, final OnTimerCallback callback) {
        try {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
            isStop = false;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again after the sleep, so a shutdown during the wait
                    // suppresses that pending tick.
                    while (!isStop) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Ending here leaves isStop false, so isShutdown still returns false after
                        // the activity finishes.
                        if (activity == null || activity.isFinishing()) {
                            break;
                        }
                        if (callback != null && !isStop) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Always 1: each call stands for one elapsed second, not a
                                    // running total.
                                    callback.onTimerCallback(1);
                                }
                            });
                        }
                    }
                }
            };

            if (isShowNow) {
                if (activity != null && !activity.isFinishing()) {
                    if (callback != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTimerCallback(1);
                            }
                        });
                    }
                } else {
                    // With isShowNow and an unusable activity, the loop is never started, although
                    // the executor exists and isStop is false.
                    return;
                }
            }
            singleThreadExecutor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shutdown() {
        try {
            if (singleThreadExecutor != null) {
                // The flag is set first because shutdown does not interrupt the sleeping worker;
                // the loop exits within about one second.
                isStop = true;
                singleThreadExecutor.shutdown();
                singleThreadExecutor = null;
                runnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShutdown() {
        return isStop;
    }

    public interface OnTimerCallback {
        void onTimerCallback(int timerSecond);
    }
}
