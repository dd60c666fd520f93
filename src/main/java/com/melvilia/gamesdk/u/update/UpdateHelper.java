/*
 * Asks the server whether an SDK update exists. It either lets the caller go on at once or opens
 * UpdateDialog, which then reports the user's choice through the same OnUpdateCallback. It also
 * builds the per-version APK path that the dialog downloads to, and deletes that file for the
 * version named in the manifest metadata.
 */
package com.melvilia.gamesdk.u.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.u.api.DyApi;

import java.io.File;

import org.json.JSONObject;

public class UpdateHelper {

    public interface OnUpdateCallback {
        /**
         * updateNow is true only when the user taps the update button in UpdateDialog. Every other
         * path passes false.
         */
        void onUpdateCallback(boolean updateNow);
    }

    private static UpdateHelper instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    private UpdateHelper() {

    }

    /**
     * 检查sdk更新信息
     */
    public void checkUpdate(Activity mActivity, OnUpdateCallback onUpdateCallback) {
        // The callback gets false from this method for a non-OK response, a zero update status or
        // a request error. Only the dialog path defers the answer to UpdateDialog.
        DyApi.checkUpdate(mActivity, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JSONUtils.isResponseOK(result)) {
                    JSONObject data = JSONUtils.formatJSONObjectWithData(result);
                    UpdateInfo updateInfo = new UpdateInfo();
                    // optInt yields 0 for a missing or non-numeric field, which is treated the
                    // same as "no update".
                    updateInfo.setUpdate_status(data.optInt("update_status"));
                    updateInfo.setUpdate_content(data.optString("update_content"));
                    updateInfo.setFile_url(data.optString("file_url"));
                    updateInfo.setVersion_name(data.optString("version_name"));

                    if (updateInfo.getUpdate_status() == 0) {
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onUpdateCallback(false);
                        }
                    } else {
                        UpdateDialog.showDialog(mActivity, updateInfo, onUpdateCallback);
                    }
                } else if (onUpdateCallback != null) {
                    onUpdateCallback.onUpdateCallback(false);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (onUpdateCallback != null) {
                    onUpdateCallback.onUpdateCallback(false);
                }
            }
        });
    }

    public String getUpdatePath(Context ctx, String versionName) {
        String downAddress = PathUtils.getDownloadFilePath();
        // The package and version are joined with no separator. For example, package
        // com.example.game and version 1.2.0 give "<download dir>/com.example.game1.2.0.apk".
        String apkName = ctx.getApplicationInfo().packageName + versionName + ".apk";
        return downAddress + "/" + apkName;
    }

    public void deleteOldVersionApp(Context ctx) {
        // Uses getDyUpdateVersion, so it removes the APK saved under the manifest's update
        // version, if that file exists.
        File file = new File(getUpdatePath(ctx, getDyUpdateVersion(ctx)));
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getDyUpdateVersion(Context context) {
        String version = CommonUtils.getAppMetaData(context, "dy-update-version");
        // Falls back to 1.0.0 when the metadata is missing or empty, or still holds the
        // placeholder text "dy-update-version-value".
        if (TextUtils.isEmpty(version) || version.equals("dy-update-version-value")) {
            version = "1.0.0";
        }
        return version;
    }

}
