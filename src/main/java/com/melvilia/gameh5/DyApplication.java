/*
 * Stores the application context in a static field, then at startup sets up path config and the ad
 * helper. It gives the game API its host URL and Mob credentials from DyConfig, then initialises
 * that API. On Android 10 and above it starts an asynchronous OAID lookup whose result is saved to
 * shared preferences under "oaid" and passed to the game API. Umeng setup is kept separate in
 * initConfigAfterPermissions for callers to run later.
 */
package com.melvilia.gameh5;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.dyhelper.open.DyAdHelper;
import com.melvilia.gameh5.utils.DyConfig;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gameh5.utils.umeng.UmengUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.oaid.api.DeviceID;
import com.melvilia.oaid.api.IGetter;

public class DyApplication extends Application {

    private static final String TAG = "DyApplication";
    /**
     * Set in onCreate, so getContext returns null before that; DeviceInfoUtils and ToastUtils rely
     * on it.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        PathUtils.initPathConfig(this);
        DyAdHelper.getApi().init(this);
        // The host and Mob keys are applied before init is called on the same API instance.
        DyApiImpl.getDyApi().changeHost(DyConfig.getGameH5Url(this));
        DyApiImpl.getDyApi().setMobConfig(DyConfig.getMobAppKey(this), DyConfig.getMobAppSecret(this));
        DyApiImpl.getDyApi().init(this);
        try {
            // The lookup runs only on API level 29 and up; the try keeps any failure from aborting
            // onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getThirdOAIDDelay(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initConfigAfterPermissions(Application context) {
        UmengUtils.initConfig(context);
    }

    public static Context getContext() {
        return context;
    }


    public static void getThirdOAIDDelay(final Context context) {
        try {
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String thirdOAID) {
                    Log.i("json", "oaid third = " + thirdOAID);
                    // Null or empty results are ignored, so an earlier saved "oaid" value is kept,
                    // and lookup errors are silently dropped.
                    if (!TextUtils.isEmpty(thirdOAID)) {
                        SPManager.saveValue(context, "oaid", thirdOAID);
                        DyApiImpl.getDyApi().setOAID(thirdOAID);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
