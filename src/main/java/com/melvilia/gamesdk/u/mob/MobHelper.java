/*
 * Entry points for one-tap phone-number login through the FlyVerify SDK and the DyMobApi wrapper.
 * init registers the app key and secret, taken from OpenApiManager or, if that is empty, from the
 * manifest meta-data. useVerifyForceMobOrLocal chooses between the saved-number dialog and a fresh
 * verify. verifyForceUseMob installs LoginMobAdapter as the auth page, runs verify, and turns the
 * resulting tokens into a phone number for a DyApi login. On cancel or failure it falls back to
 * account login or to LoginWithMobDialog. The static isShow flag is shared between each verify
 * call and its failure callback.
 */
package com.melvilia.gamesdk.u.mob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.fly.FlySDK;
import cn.fly.verify.FlyVerify;
import cn.fly.verify.VerifyCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.user.login.AccountLoginDialog;
import com.melvilia.gamesdk.user.login.LoginWithMobDialog;
import com.melvilia.gamesdk.user.login.LoginCallbackImpl;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;

public class MobHelper {
    public static void init(final Context context) {
        try {
            // SDK setup is skipped when neither source gives an app key. Any exception from these
            // calls is printed and swallowed, so init never throws.
            if(!TextUtils.isEmpty(getMobAppKey(context))) {
                //在初始化(init)前提交隐私政策同意结果(submitPolicyGrantResult)
                FlySDK.submitPolicyGrantResult(true);
                DyMobApi.init(context, getMobAppKey(context), getMobAppSecret(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitPolicyGrantResult() {
        // Reports consent to the verify module, separately from the FlySDK call made in init.
        FlyVerify.submitPolicyGrantResult(true);
    }

    /**
     * 本地有秒验历史则显示本地号码登录弹窗，否则强制秒验
     */
    public static void useVerifyForceMobOrLocal(Activity activity) {
        if(DyMobApi.hasMobHistory(activity)) {
            MobLocalDialog.show(activity, true);
        }else {
            verifyForceUseMob(activity);
        }
    }

    /**
     * 强制秒验
     */
    public static void verifyForceUseMob(final Activity activity) {
        // Configures the SDK before verify: the custom page class, auto-closing the page on
        // other-login, no orientation detector and debug off.
        FlyVerify.setAdapterClass(LoginMobAdapter.class);
        FlyVerify.otherLoginAutoFinishOAuthPage(true);
        FlyVerify.closeOrientationDetector(true);
        FlyVerify.setDebugMode(false);
        // Reset before each verify, so the first failure of this attempt is shown.
        isShow = false;
        Log.i("mob", "loginMob");
        // The loading indicator stays up until LoginMobAdapter.onCreate or a failure path hides
        // it.
        LoadingUtil.showLoading(activity, "正在获取");
        FlyVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(VerifyResult data) {
                // Shows loading again for the number lookup and the login that follow the page.
                LoadingUtil.showLoading(activity);
                // Copies operator, opToken and token into the wrapper type that getPhoneNum
                // accepts.
                DyMobVerifyResult dyMobVerifyResult = new DyMobVerifyResult();
                dyMobVerifyResult.setOperator(data.getOperator());
                dyMobVerifyResult.setOpToken(data.getOpToken());
                dyMobVerifyResult.setToken(data.getToken());
                DyMobApi.getPhoneNum(activity, dyMobVerifyResult, new OnPhoneCallback() {
                    @Override
                    public void onSuccess(String phoneNum) {
                        // The phone number goes straight into the login request. LoginCallbackImpl
                        // receives null as its dialog argument.
                        new DyApi().reqMobPhoneLogin(phoneNum, new LoginCallbackImpl(activity, null));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showShort(code, msg);
                        LoadingUtil.hideLoading();
                    }
                });
            }

            @Override
            public void onOtherLogin() {
            }

            @Override
            public void onUserCanceled() {
                // Cancelling the one-tap page falls back to account login.
                AccountLoginDialog.show(activity);
            }

            @Override
            public void onFailure(VerifyException e) {
                Log.i("mob", "mob ==== e" + e.getMessage() + e.getExtraDesc());
                // Only the first failure of an attempt hides loading, shows a toast and opens
                // LoginWithMobDialog. Later failures return here.
                if(isShow) {
                    return;
                }
                isShow = true;
                LoadingUtil.hideLoading();
                // The cause message is appended only when a cause exists, so getMessage is never
                // called on null.
                if(e.getCause() != null) {
                    ToastUtils.showLong(e.getCode() + e.getMessage() + e.getCause().getMessage());
                }else {
                    ToastUtils.showLong(e.getCode() + e.getMessage());
                }
                LoginWithMobDialog.show(activity);
            }
        });
    }


    /**
     * The key from OpenApiManager wins. A null or empty key falls back to the custom-AppKey
     * meta-data. getMobAppSecret follows the same rule with custom-AppSecret.
     */
    public static String getMobAppKey(Context context) {
        String key = OpenApiManager.getInstance().getMobAppKey();
        return TextUtils.isEmpty(key) ? CommonUtils.getAppMetaData(context, "custom-AppKey") : key;
    }

    public static String getMobAppSecret(Context context) {
        String secret = OpenApiManager.getInstance().getMobAppSecret();
        return TextUtils.isEmpty(secret) ? CommonUtils.getAppMetaData(context, "custom-AppSecret") : secret;
    }

    /**
     * Any exception from the SDK check is treated as unsupported.
     */
    public static boolean isVerifySupport() {
        try {
            return FlyVerify.isVerifySupport();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Static, so it is shared by all verify calls. It becomes true once a failure has been handled
     * for the current attempt.
     */
    static boolean isShow;

}
