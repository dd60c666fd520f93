/*
 * Public SDK entry point for a game. Every method passes its arguments unchanged to the
 * OpenApiManager singleton and returns that manager's result, so all state and behaviour live
 * there. Callers obtain the instance through getDyApi. init takes the Application, while the
 * lifecycle, login, pay and exit methods take an Activity. setLoginCallback and setOnLoginCallback
 * both reach the same manager setter, so either one registers the login listener.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melvilia.gamesdk.m.OpenApiManager;

/**
 * 游戏对外api工具类
 */
public final class DyApiImpl implements IDyApi {

     /**
      * The one shared instance; it is created lazily by getDyApi on the first call.
      */
     private static IDyApi dyApi;

     /**
      * Private, so instances come only from getDyApi.
      */
     private DyApiImpl(){

     }

     public static IDyApi getDyApi(){

         // The first call creates the instance, and every later call returns that same object.
         if(dyApi == null){
             dyApi = new DyApiImpl();
         }
         return dyApi;
     }

    /**
     * 初始化sdk
     */
    @Override
    public void init (Application application) {

        // Takes the Application rather than an Activity, so the manager gets an application-wide
        // context instead of one tied to a screen.
        OpenApiManager.getInstance().init(application);
    }

    /**
     * The lifecycle forwards pass along the Activity whose event is being reported, and add no
     * checks of their own.
     */
    @Override
    public void onCreate (Activity activity) {

        OpenApiManager.getInstance().onCreate(activity);
    }

    @Override
    public void onResume (Activity activity) {

        OpenApiManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause (Activity activity) {

        OpenApiManager.getInstance().onPause(activity);
    }

    @Override
    public void onFinish (Activity activity) {
        OpenApiManager.getInstance().onFinish(activity);
    }

    /**
     * 用户登录
     *
     * @param activity
     * @param isAutoLogin 是否自动登录
     */

    @Override
    public void login (final Activity activity , final boolean isAutoLogin) {

        OpenApiManager.getInstance().login(activity , isAutoLogin);
    }

    /**
     * 游戏支付
     *
     * @params activity
     * @params dyPayInfo 支付参数
     * @params onPayCallback 支付回调
     */
    @Override
    public void pay (final Activity activity , final DyPayInfo dyPayInfo , final OnPayCallback onPayCallback) {

        OpenApiManager.getInstance().pay(activity , dyPayInfo , onPayCallback);
    }

    /**
     * 提交角色信息
     *
     * @param dyRoleInfo 角色信息
     */
    @Override
    public void uploadRoleInfo (Context context , DyRoleInfo dyRoleInfo) {

        OpenApiManager.getInstance().uploadRoleInfo(context , dyRoleInfo);
    }

    /**
     * 设置登录监听器
     *
     * @param onLoginCallback
     */

    @Override
    public void setLoginCallback (OnLoginCallback onLoginCallback) {

        OpenApiManager.getInstance().setOnLoginCallback(onLoginCallback);
    }


    /**
     * 获取当前 sdk 版本信息
     *
     * @return
     */

    @Override
    public String getSdkVersion () {

        return OpenApiManager.getInstance().getSdkVersion();
    }

    /**
     * 退出游戏
     *
     * @param activity
     */

    @Override
    public void exist (final Activity activity , OnExitCallback onExitCallback) {

        // The exit outcome comes back through onExitCallback rather than a return value.
        OpenApiManager.getInstance().exist(activity , onExitCallback);
    }

    /**
     * 用户注销
     */

    @Override
    public void loginOut () {

        OpenApiManager.getInstance().loginOut();
    }


    @Override
    public void onDestroy (Activity activity) {

        OpenApiManager.getInstance().onDestroy(activity);
    }

    @Override
    public void setScreenOrientation (int screenOrientation) {

        // The int is handed on as is; no range check is applied here.
        OpenApiManager.getInstance().setScreenOrientation(screenOrientation);
    }

    @Override
    public int getScreenOrientation () {

        return OpenApiManager.getInstance().getScreenOrientation();
    }

    @Override
    public void setOnLoginCallback (OnLoginCallback onLoginCallback) {

        OpenApiManager.getInstance().setOnLoginCallback(onLoginCallback);
    }

    @Override
    public void setGameId (String gameId) {

        // The manager stores this id, and DyApi.checkUpdate later reads it back through
        // OpenApiManager.getGameId.
        OpenApiManager.getInstance().setGameId(gameId);
    }

    @Override
    public void changeHost (String testUrl) {

        OpenApiManager.getInstance().changeHost(testUrl);
    }

    @Override
    public void setOAID (String oaid) {

        OpenApiManager.getInstance().setOAID(oaid);
    }

    @Override
    public void setMobConfig (String mobAppKey , String mobAppSecret) {

        // The key and the secret are forwarded together as one pair.
        OpenApiManager.getInstance().setMobConfig(mobAppKey , mobAppSecret);
    }
}
