/*
 * Methods a game calls on the SDK. They cover Activity lifecycle forwarding (onCreate, onResume,
 * onPause, onFinish, onDestroy), login with an autoLogin flag, loginOut, and exist with an exit
 * callback. They also cover payment with a result callback, role info upload, and setters for game
 * id, host, OAID, screen orientation and the setMobConfig key pair. Two separate methods register
 * an OnLoginCallback.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 游戏对外 api 接口
 */
public interface IDyApi {

    void init(Application application);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onFinish(Activity activity);

    void login(Activity activity, boolean autoLogin);

    void pay(Activity activity, DyPayInfo dyPayInfo, OnPayCallback onPayCallback);

    void uploadRoleInfo(Context context, DyRoleInfo dyRoleInfo);

    void setLoginCallback(OnLoginCallback onLoginCallback);

    String getSdkVersion();

    void exist(Activity activity, OnExitCallback onExitCallback);

    void loginOut();

    void onDestroy(Activity activity);

    void setScreenOrientation(int screenOrientation);

    int getScreenOrientation();

    void setOnLoginCallback(OnLoginCallback onLoginCallback);

    void setGameId(String gameId);

    void changeHost(String host);

    void setOAID(String oaid);

    void setMobConfig(String mobAppKey, String mobAppSecret);
}
