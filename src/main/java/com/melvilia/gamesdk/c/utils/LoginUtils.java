/*
 * Runs a delayed auto-login for the most recently stored account and reports the outcome to the
 * OpenApiManager callbacks. loginAuto shows a welcome dialog with a switch button and then, after
 * 700 ms, posts a runnable that either logs in with the stored password or validates the stored
 * access token. The outcome is written to the IS_AUTO_LOGIN_SUCCESS preference, which canAutoLogin
 * reads back. The dialog, the pending runnable, the request handle and the click flag are shared
 * fields, so one instance tracks one auto-login attempt at a time.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.entity.RecentAccount;

import org.json.JSONObject;

public class LoginUtils {
    /**
     * Handle of the password-login request, kept so the switch button can cancel it; the token
     * branch does not assign it.
     */
    private Callback.Cancelable cancelable;
    private Dialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Set to true when loginAuto starts and to false once the delayed runnable begins, so the
     * switch button only works during the 700 ms wait.
     */
    private boolean isCanSwitchBtnClick = true;
    private Runnable runnable;


    public LoginUtils() {
    }

    public void loginAuto(final Context context) {
        isCanSwitchBtnClick = true;
        final RecentAccount recentAccount = AccountDbHelper.newInstance(context).findLastOne();
        // The switch listener cancels the pending runnable and any request, then reports a logout
        // with a null payload so the host can show another login path.
        loadingDialog = DialogUtils.showAutoLoginDialog(context, "欢迎您," + recentAccount.getUsername(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanSwitchBtnClick) {
                    loadingDialog.dismiss();
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                    OpenApiManager.getInstance().onLogOutCallback(null);
                }

            }
        });
        // Chooses the login path by what the stored account holds: a non-empty password wins,
        // otherwise a non-empty access token, otherwise nothing is sent.
        runnable = new Runnable() {
            @Override
            public void run() {
                // From here on the switch button is ignored, so a request that has started cannot
                // be cut off by the user.
                isCanSwitchBtnClick = false;
                DyApi dyApi = new DyApi();
                if (!TextUtils.isEmpty(recentAccount.getPassword())) {
                    cancelable = dyApi.reqLoginWithAccount(recentAccount.getUsername(), recentAccount.getPassword(),
                            new RequestCallback<String>() {
                                @Override
                                public void onSuccess(final String result) {
                                    // The loading dialog is closed before the response is checked,
                                    // so both the success and failure branches start with it gone.
                                    if (context == null) return;
                                    DialogUtils.dismissDialogSafely(context, loadingDialog);
                                    // On success the server data is merged into the shared user
                                    // info, the stored username and password are put back on top,
                                    // and the account is saved, so the next findLastOne returns
                                    // this record.
                                    if (JSONUtils.isResponseOK(result)) {
                                        DyUserInfo.getUserInfo().updateUserInfoWithJson(result);
                                        DyUserInfo.getUserInfo().setUsername(recentAccount.getUsername());
                                        DyUserInfo.getUserInfo().setPassword(recentAccount.getPassword());
                                        AccountDbHelper.newInstance(context).saveOrUpdate(DyUserInfo.getUserInfo());
                                        SPManager.saveValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, true);
                                        final Dialog dialog = DialogUtils.showAutoLoginSuccessDialog(context, "Hi，<font color='#31d6f7'>" + recentAccount.getUsername() + "</font> 欢迎回来！");
                                        // The success dialog stays up for 500 ms before the host
                                        // receives the raw server response.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.dismissDialogSafely(context, dialog);
                                                OpenApiManager.getInstance().onLoginCallback(result);
                                            }
                                        }, 500);
                                    } else {
                                        SPManager.saveValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, false);
                                        ToastUtils.showShort(JSONUtils.getMessageWithCode(result));
                                        OpenApiManager.getInstance().onLoginCallback(result);
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    // Network failures are turned into a JSON string by
                                    // HttpExceptionUtils, so the host gets JSON in every case.
                                    SPManager.saveValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, false);
                                    DialogUtils.dismissDialogSafely(context, loadingDialog);
                                    OpenApiManager.getInstance().onLoginCallback(HttpExceptionUtils.exceptionToJson(ex));
                                }
                            });
                } else if (!TextUtils.isEmpty(recentAccount.getAccess_token())) {
                    // The token is set on the shared user info before reqMemberInfo runs, which
                    // suggests the request reads it from there.
                    DyUserInfo.getUserInfo().setAccessToken(recentAccount.getAccess_token());
                    dyApi.reqMemberInfo(new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (context == null) return;
                            DialogUtils.dismissDialogSafely(context, loadingDialog);
                            if (JSONUtils.isResponseOK(result)) {
                                DyUserInfo.getUserInfo().updateUserInfoWithJson(result);
                                DyUserInfo.getUserInfo().setUsername(recentAccount.getUsername());
                                DyUserInfo.getUserInfo().setAccessToken(recentAccount.getAccess_token());
                                AccountDbHelper.newInstance(context).saveOrUpdate(DyUserInfo.getUserInfo());
                                SPManager.saveValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, true);
                                final Dialog dialog = DialogUtils.showAutoLoginSuccessDialog(context, "Hi，<font color='#31d6f7'>" + recentAccount.getUsername() + "</font> 欢迎回来！");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismissDialogSafely(context, dialog);
                                        // The token path has no login response to forward, so it
                                        // builds one: for example uid 42 and token t give
                                        // {"code":200,"data":{"uid":42,"access_token":"t"}}.
                                        try {
                                            JSONObject dataObject = new JSONObject();
                                            dataObject.put("uid", DyUserInfo.getUserInfo().getUserId());
                                            dataObject.put("access_token", DyUserInfo.getUserInfo().getAccessToken());

                                            JSONObject resultObject = new JSONObject();
                                            resultObject.put("code", 200);
                                            resultObject.put("data", dataObject);
                                            OpenApiManager.getInstance().onLoginCallback(resultObject.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 500);
                            } else {
                                SPManager.saveValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, false);
                                ToastUtils.showShort(JSONUtils.getMessageWithCode(result));
                                OpenApiManager.getInstance().onLoginCallback(result);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            SPManager.saveValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, false);
                            DialogUtils.dismissDialogSafely(context, loadingDialog);
                            OpenApiManager.getInstance().onLoginCallback(HttpExceptionUtils.exceptionToJson(ex));
                        }
                    });
                } else {
                    DialogUtils.dismissDialogSafely(context, loadingDialog);
                    SPManager.saveValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, false);
                }
            }
        };
        // The 700 ms delay is the window in which the switch button can still cancel the attempt.
        handler.postDelayed(runnable, 700);
    }

    /**
     * Auto-login is offered only when a stored account exists and the last auto-login attempt left
     * the flag true; the flag defaults to false.
     */
    public boolean canAutoLogin(Context context) {
        RecentAccount recentAccount = AccountDbHelper.newInstance(context).findLastOne();
        boolean isAutoLoginSuccess = SPManager.getValue(context, SPManager.IS_AUTO_LOGIN_SUCCESS, false);
        return (recentAccount != null && isAutoLoginSuccess);
    }

}
