/*
 * Groups the callback contracts: Cancelable to stop a request, CommonCallback for its outcome,
 * ProgressCallback adding waiting, start and progress events, and an unchecked CancelledException.
 */
package com.melvilia.gamesdk.c.http.xutils.common;

/**
 * 请求/下载回调
 */
public interface Callback {

    interface Cancelable {
        void cancel();
    }

    interface CommonCallback<ResultType> {
        void onSuccess(ResultType result);

        /**
         * isOnCallback is true when the error was thrown by the callback's own onSuccess, as
         * Request reports it.
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
