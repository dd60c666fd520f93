/*
 * Shows a non-cancelable SDK update prompt built from an UpdateInfo, then downloads and installs
 * the update APK. The view fields are looked up in initView, filled in initData and wired in
 * initListener. Both the update button and the status text lead to download(). download() installs
 * a valid APK already saved at the per-version path, or switches the dialog to its progress layout
 * and fetches the file there. The nested callback drives the progress bar and status text, and
 * installs the file once it passes the APK check.
 */
package com.melvilia.gamesdk.u.update;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.download.DownloadManager;

import java.io.File;

public class UpdateDialog extends BaseDialog {

    private TextView contentTv;
    private TextView nextTv;
    private ProgressBar progressBar;
    private TextView updateNowTv;
    private View progressLayout;
    private View updateLayout;
    private TextView updateStatusTv;
    private TextView versionTv;
    /**
     * Notified with false when the user skips and with true when they choose to update; may be
     * null, so every call is guarded.
     */
    private UpdateHelper.OnUpdateCallback onUpdateCallback;
    private UpdateInfo updateInfo;

    public UpdateDialog(Activity ctx, UpdateInfo info, UpdateHelper.OnUpdateCallback onUpdateCallback) {
        super(ctx);
        this.updateInfo = info;
        this.onUpdateCallback = onUpdateCallback;
    }

    public static void showDialog(Activity ctx, UpdateInfo info, UpdateHelper.OnUpdateCallback onUpdateCallback) {
        UpdateDialog dialog = new UpdateDialog(ctx, info, onUpdateCallback);
        dialog.show();
    }

    @Override
    public String getLayout() {
        return "dy_update_dialog";
    }

    @Override
    public void initView() {
        // With back and outside taps disabled, the user can leave only through the skip button
        // (when it is shown) or by starting the update.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        versionTv = findViewById("version_tv");
        contentTv = findViewById("content_tv");
        nextTv = findViewById("next_tv");
        updateNowTv = findViewById("update_now_tv");
        progressBar = findViewById("progress_bar");
        progressLayout = findViewById("progress_layout");
        updateLayout = findViewById("update_layout");
        updateStatusTv = findViewById("update_status_tv");
    }

    @Override
    public void initData() {
        versionTv.setText("v" + updateInfo.getVersion_name());
        contentTv.setText(CommonUtils.fromHtml(updateInfo.getUpdate_content()));
        // Only status 1 offers a skip. UpdateHelper opens this dialog only for a nonzero status,
        // so any other value, for example 2, makes the update mandatory.
        if (updateInfo.getUpdate_status() == 1) {
            nextTv.setVisibility(View.VISIBLE);
        } else {
            nextTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the caller continues with the dialog already gone.
                dismiss();
                if (onUpdateCallback != null) {
                    onUpdateCallback.onUpdateCallback(false);
                }
            }
        });
        updateNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller learns of the choice before the download starts; the dialog stays
                // open to show progress.
                if (onUpdateCallback != null) {
                    onUpdateCallback.onUpdateCallback(true);
                }
                download();
            }
        });
        // Acts as the retry control: onError enables it and onStarted disables it, so taps only
        // count after a failure.
        updateStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download();
            }
        });
    }

    /**
     * The path depends only on the version name, so a finished download of the same version is
     * installed directly with no network request.
     */
    private void download() {
        String filePath = UpdateHelper.getInstance().getUpdatePath(getApplicationContext(), updateInfo.getVersion_name());
        if (CommonUtils.isApkOk(getApplicationContext(), filePath)) {
            CommonUtils.installApk(getApplicationContext(), filePath);
        } else {
            // Hides the buttons while the download runs, so the user cannot start it again from
            // the update layout.
            updateLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            DownloadManager.getInstance().download(updateInfo.getFile_url(), filePath, new DownloadCallbackImpl());
        }
    }

    class DownloadCallbackImpl implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {

        @Override
        public void onSuccess(File file) {
            // Re-validates the downloaded file. An invalid file is deleted so the next attempt
            // downloads it again rather than reusing it in download().
            if (CommonUtils.isApkOk(getApplicationContext(), file.getAbsolutePath())) {
                CommonUtils.installApk(getApplicationContext(), file.getAbsolutePath());
            } else {
                file.delete();
            }
            // Brings the buttons back after every successful transfer, so the user can retry the
            // install or try again after a bad file.
            updateLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            // The progress layout stays visible. The status text becomes a highlighted, clickable
            // retry prompt that calls download() again.
            ToastUtils.showShort("下载失败，请重试");
            updateStatusTv.setText("下载失败，点击重试");
            updateStatusTv.setTextColor(Color.parseColor("#00B9FF"));
            updateStatusTv.setEnabled(true);
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            // Disabled while the transfer runs, so tapping the status text cannot start a second
            // download.
            updateStatusTv.setText("正在快速下载中，请稍后…");
            updateStatusTv.setTextColor(Color.parseColor("#999999"));
            updateStatusTv.setEnabled(false);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // An unknown or zero total leaves the bar at 0. Otherwise, for example, 2,500,000 of
            // 10,000,000 bytes gives (2,500,000 × 100) / 10,000,000 = 25.
            int percent = 0;
            if (total > 0) {
                percent = (int) ((current * 100 * 1.0) / total);
            }
            progressBar.setProgress(percent);
        }
    }

}
