/*
 * Implements the SDK's public API as one shared object that the game drives through its lifecycle.
 * init stores the application context and sets up the helper libraries. onCreate records the host
 * activity, detects full-screen mode and writes the most recent stored account, and later calls
 * such as logout, the floating ball and the recommend popup rely on that activity. Login and exit
 * show dialogs on the UI thread, and login, logout and pay results return to the game through the
 * callbacks it registered. A Handler builds the floating ball one second after message 1 is sent,
 * and every destroy path removes that message.
 */
package com.melvilia.gamesdk.m;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.melvilia.gamesdk.c.Constants;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DensityUtil;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoginUtils;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.gamesdk.c.view.floatwindow.FloatWindow;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.entity.RecentAccount;
import com.melvilia.gamesdk.user.floating.FloatingInfoDialog;
import com.melvilia.gamesdk.user.floating.FloatingApi;
import com.melvilia.gamesdk.user.login.AccountLoginDialog;
import com.melvilia.gamesdk.u.mob.MobHelper;
import com.melvilia.gamesdk.u.other.RecommendDialog;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds per-process SDK state, and most fields stay null or empty until init, onCreate or a setter
 * has run, so the getters return nothing useful before that.
 */
public final class OpenApiManager implements IDyApi {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static OpenApiManager intance;
    /**
     * activity is set by onCreate and used by logout, the floating ball, the recommend dialog and
     * pay delivery, and currentActivity is copied from it at the end of onCreate.
     */
    private Activity activity, currentActivity;
    private OnLoginCallback onLoginCallback;
    private OnPayCallback onPayCallback;
    private boolean isFullScreen;
    /**
     * Holds the map.toString() of the last role upload so that identical repeats can be skipped.
     */
    private String lastUploadRoleString;
    private String quickRegisterString;
    /**
     * The WeChat fields start empty so their getters fall back to manifest metadata on first read,
     * while the mob fields stay null until setMobConfig runs.
     */
    private String wechatAppId = "", wechatAppKey = "", mobAppKey, mobAppSecret;
    private String gameId;
    private int screenOrientation;
    private Context context;

    private OpenApiManager() {
    }

    public static OpenApiManager getInstance() {
        if (intance == null) {
            intance = new OpenApiManager();
        }
        return intance;
    }

    @Override
    public void init(Application application) {
        // The application context is kept for setOAID and the metadata lookups, which need a
        // context even before any activity exists.
        context = application;
        Utils.init(application);
        Request.init(application);
        ChannelUtil.getMelviLiaSdkChannel(application);
        PathUtils.initPathConfig(application);
        MobHelper.init(application);
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
        // Runs before findLastOne below, so the account lookup reads the database after this copy
        // step.
        AccountDbHelper.newInstance(activity).copyFromSecondDb();
        //判断界面是否全屏
        try {
            // Masks the window flags for FLAG_FULLSCREEN, and if reading the window throws,
            // isFullScreen keeps its previous value, which is false on the first call.
            isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //把最近一次账号写入
        RecentAccount recentAccount = AccountDbHelper.newInstance(activity).findLastOne();
        // With no stored account, nothing is written and the recent-account string is left as it
        // was.
        if (recentAccount != null) {
            CommonUtils.writeRecentAccountString(activity, recentAccount.getUsername(), recentAccount.getPassword());
        }

        currentActivity = this.activity;
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onFinish(Activity activity) {
        destroyFloatBall();
    }

    @Override
    public void login(final Activity activity, final boolean autoLogin) {
        // The whole flow is posted to the UI thread because it shows toasts and dialogs, and login
        // may be called from a game thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing appId or appKey shows a toast and stops here, and no login callback
                // fires.
                if (TextUtils.isEmpty(CommonUtils.getAppId())) {
                    ToastUtils.showShort("appId 不存在");
                    return;
                }
                if (TextUtils.isEmpty(CommonUtils.getAppKey())) {
                    ToastUtils.showShort("appKey 不存在");
                    return;
                }
                LoginUtils loginUtils = new LoginUtils();
                // Auto login happens only when the caller asked for it and LoginUtils reports that
                // it is possible; otherwise the account list is refreshed and the login dialog is
                // shown.
                if (autoLogin && loginUtils.canAutoLogin(activity)) {
                   loginUtils.loginAuto(activity);
                } else {
                    AccountDbHelper.newInstance(activity).copyFromSecondDb();
                    AccountLoginDialog.show(activity);
                }
            }
        });

    }

    /**
     * Uses the activity recorded by onCreate, so onCreate must have run first, and message may be
     * null, as it is when this is called from loginOut.
     */
    public void onLogOutCallback(String message) {
        hideFloatBall(activity);
        DyUserInfo.getUserInfo().loginOut();
        // Clearing this flag means the stored session is not treated as a successful auto login
        // after logout.
        SPManager.saveValue(activity, "is_auto_login_success", false);
        if (onLoginCallback != null) {
            onLoginCallback.onLogOut(message);
        }
    }

    @Override
    public void setLoginCallback(OnLoginCallback onLoginCallback) {
        this.onLoginCallback = onLoginCallback;
    }

    @Override
    public void pay(final Activity activity, final DyPayInfo dyPayInfo, final OnPayCallback onPayCallback) {
        // Only stores the callback, on the UI thread, and results later reach it through
        // onPayCallback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setOnPayCallback(onPayCallback);
            }
        });
    }

    @Override
    public void uploadRoleInfo(Context context, DyRoleInfo dyRoleInfo) {
        // Does nothing when no user is logged in, and lastUploadRoleString is left unchanged in
        // that case.
        if (!DyUserInfo.getUserInfo().isLogin()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userKey", DyUserInfo.getUserInfo().getUserId());
        map.put("type", dyRoleInfo.getType());
        map.put("zoneId", dyRoleInfo.getZoneId());
        map.put("zoneName", dyRoleInfo.getZoneName());
        map.put("roleId", dyRoleInfo.getRoleId());
        map.put("roleName", dyRoleInfo.getRoleName());
        map.put("professionId", dyRoleInfo.getProfessionId() + "");
        map.put("professionName", dyRoleInfo.getProfession() + "");
        map.put("gender", dyRoleInfo.getGender());
        map.put("roleLevel", dyRoleInfo.getRoleLevel() + "");
        map.put("power", dyRoleInfo.getPower() + "");
        map.put("vip", dyRoleInfo.getVip() + "");
        map.put("balanceId", dyRoleInfo.getBalanceId() + "");
        map.put("balanceName", dyRoleInfo.getBalanceName() + "");
        map.put("balanceNum", dyRoleInfo.getBalanceNum() + "");
        map.put("turn", dyRoleInfo.getTurn() + "");
        map.put("dyUserId", dyRoleInfo.getDyUserId());
        // Extra entries go in last, so one that shares a key with a standard field replaces it;
        // for example, an extra "roleLevel" overrides getRoleLevel().
        map.putAll(dyRoleInfo.getExtraMap());
        String newParam = map.toString();
        Log.i("dysdk", "upload role = " + newParam);
        // The request is skipped only when this string equals the one from the previous call.
        if (!newParam.equals(lastUploadRoleString)) {
            new DyApi().reqUpdateRoleInfo(map);
        }
        // Updated whether or not a request was sent, so repeated identical calls send nothing
        // until some field changes.
        lastUploadRoleString = newParam;
    }

    @Override
    public void loginOut() {
        // Goes through the singleton with a null message, so the game's onLogOut receives null.
        getInstance().onLogOutCallback(null);
    }

    @Override
    public void exist(final Activity activity, final OnExitCallback onExitCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first listener handles the confirm button: it destroys the ball, clears the
                // HTTP headers and reports true. The second listener reports false, and the game
                // performs the actual exit.
                DialogUtils.showTwoButtonDialog(activity, "是否退出游戏", "退出游戏", "再玩一会", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        destroyFloatBall();
                        HttpHeaderUtils.clear();
                        if (onExitCallback != null) {
                            onExitCallback.onExitCallback(true);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onExitCallback != null) {
                            onExitCallback.onExitCallback(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        destroyFloatBall();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that first calls getInstance. Only
     * message 1 is handled, and it is ignored when no activity is recorded or that activity is
     * finishing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1&&activity != null&&!activity.isFinishing()) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = activity.getLayoutInflater();
                            View layout = inflater.inflate(RUtils.getLayoutId(activity, "dy_floating_icon_layout"), null);
                            final TextView redTv = layout.findViewById(RUtils.getId(activity, "red_tv"));
                            // The window is 45 dp square, converted to pixels through DensityUtil,
                            // and is shown on the recorded activity.
                            FloatWindow.with(activity)
                                    .setView(layout)
                                    .setWidth(DensityUtil.dip2px(45))
                                    .setHeight(DensityUtil.dip2px(45))
                                    .setX(0, 0.2f)
                                    .setY(1, 0.3f)
                                    .setMoveType(3, 0, 0)
                                    .setMoveStyle(500, new BounceInterpolator())
                                    .setDesktopShow(true)
                                    .build()
                                    .show(activity);
                            // A tap opens the info dialog for a logged-in user and the login
                            // dialog otherwise.
                            layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (DyUserInfo.getUserInfo().isLogin()) {
                                        FloatingInfoDialog.show(activity);
                                    }else {
                                        AccountLoginDialog.show(activity);
                                    }
                                }
                            });

                            // The red dot follows the server value: a positive count shows it, and
                            // zero or a negative count hides it.
                            new FloatingApi().reqFloatingRed(new FloatingApi.OnShowRedCallback() {
                                @Override
                                public void onShowRedCallback(int show) {
                                    try {
                                        if (show > 0) {
                                            redTv.setVisibility(View.VISIBLE);
                                        } else {
                                            redTv.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void showFloatBall(Activity activity) {
        // Only logged-in users get the ball, so calling this while logged out schedules nothing.
        if (!DyUserInfo.getUserInfo().isLogin())
            return;
        // During the one-second wait, destroyFloatBall can cancel this message through
        // removeMessages(1).
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Hides the window rather than destroying it, so the same window object remains available to
     * FloatWindow.get().
     */
    private void hideFloatBall(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FloatWindow.get() != null) {
                        FloatWindow.get().hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void destroyFloatBall() {
        try {
            // The window is destroyed only when an activity has been recorded, but the pending
            // show message is removed in either case.
            if (FloatWindow.get() != null && activity != null) {
                FloatWindow.destroy();
            }
            handler.removeMessages(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setScreenOrientation(final int screenOrientation) {
        // Destroying and then showing rebuilds the ball after the orientation change, and when the
        // user is logged out the ball stays gone.
        destroyFloatBall();
        showFloatBall(activity);
        this.screenOrientation = screenOrientation;
    }

    @Override
    public int getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void setOnLoginCallback(OnLoginCallback onLoginCallback) {
        this.onLoginCallback = onLoginCallback;
    }


    public void onLoginCallback(final String result) {
        // Posting to the handler moves loginAfter onto the handler's thread, so results can arrive
        // from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loginAfter(result);
            }
        });

    }

    public void loginAfter(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // code and message are read before the success check so that the failure branch can
            // pass them on.
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            JSONObject data = jsonObject.optJSONObject("data");

            if (JSONUtils.isResponseOK(result)) {
                JSONObject json = new JSONObject();
                // If the response has no data object, this access throws and the catch below
                // reports it as failure "-2".
                json.put("userId", data.optString("uid"));
                json.put("code", code);
                json.put("access_token", data.optString("access_token"));
                if (onLoginCallback != null) {
                    onLoginCallback.onLoginSuccess(json.toString());
                }
                // The recommend popup is requested only after the game's success callback has run.
                showRecommend();
            } else {
                if (onLoginCallback != null) {
                    onLoginCallback.onLoginFailed(code, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onLoginCallback != null) {
                // Any parse or JSON error becomes failure code "-2" carrying the exception
                // message.
                onLoginCallback.onLoginFailed("-2", e.getMessage());
            }
        }
    }

    public void setOnPayCallback(OnPayCallback onPayCallback) {
        this.onPayCallback = onPayCallback;
    }

    public void onPayCallback(final PAY_TYPE payType, final String result) {
        // The result is delivered on the UI thread when an activity is known, and otherwise
        // directly on the caller's thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onPayCallback != null) {
                        onPayCallback.onPayCallback(payType, result);
                    }
                }
            });
        } else {
            if (onPayCallback != null) {
                onPayCallback.onPayCallback(payType, result);
            }
        }
    }

    public void cancelLoginCallback() {
        try {
            // The cancellation is shaped like a server response with code "-1" and goes through
            // the same loginAfter parsing as real results.
            JSONObject json = new JSONObject();
            json.put("code", "-1");
            json.put("message", "登录取消");
            getInstance().onLoginCallback(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelPayCallback(PAY_TYPE payType) {
        try {
            // Built in the same shape as the login cancel and passed through onPayCallback, then a
            // toast is shown as well.
            JSONObject json = new JSONObject();
            json.put("code", "-1");
            json.put("message", "支付取消");
            getInstance().onPayCallback(payType, json.toString());
            ToastUtils.showShort("支付取消");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showRecommend() {
        DyApi dyApi = new DyApi();
        // Server errors are ignored, and the dialog is shown only for a successful response with a
        // non-empty poster_url, with jump_url passed along as the link.
        dyApi.reqPopupRecommend(new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JSONUtils.isResponseOK(result)) {
                        JSONObject dataJson = JSONUtils.formatJSONObjectWithData(result);
                        String imgUrl = dataJson.optString("poster_url");
                        String url = dataJson.optString("jump_url");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            RecommendDialog recommendDialog = new RecommendDialog(activity, imgUrl, url);
                            DialogUtils.showDialogSafely(activity, recommendDialog);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }
        });
    }

    public void forceExit() {
        // Finishes the recorded activity if there is one, then System.exit(0) ends the whole
        // process with status 0.
        if (activity != null) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * Only stored here, and handed back unchanged by getQuickRegisterString.
     */
    public void setQuickRegisterString(String string) {
        quickRegisterString = string;
    }

    public String getQuickRegisterString() {
        return quickRegisterString;
    }

    @Override
    public String getSdkVersion() {
        return "2.0.8";
    }

    @Override
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    @Override
    public void changeHost(String host) {
        HttpUrl.changeHost(host);
    }

    @Override
    public void setOAID(String oaId) {
        // Saves the OAID to preferences under "oaid" and passes it to DyMobApi; both use the
        // context from init, so init must run first.
        SPManager.saveValue(context, "oaid", oaId);
        DyMobApi.setOAID(context, oaId);
    }

    @Override
    public void setMobConfig(String mobAppKey, String mobAppSecret) {
        // Only stored here, and read back through getMobAppKey and getMobAppSecret.
        this.mobAppKey = mobAppKey;
        this.mobAppSecret = mobAppSecret;
    }

    public String getMobAppKey() {
        return mobAppKey;
    }

    public String getMobAppSecret() {
        return mobAppSecret;
    }

    public String getWechatAppId() {
        // Cached only when the metadata lookup returns a non-empty value, so an empty result is
        // looked up again on every call.
        if (TextUtils.isEmpty(wechatAppId)) {
            wechatAppId = CommonUtils.getAppMetaData(context, Constants.WX_APPID_NAME);
        }
        return wechatAppId;
    }

    public String getWechatAppKey() {
        // Follows the same lazy metadata lookup and caching rule as getWechatAppId.
        if (TextUtils.isEmpty(wechatAppKey)) {
            wechatAppKey = CommonUtils.getAppMetaData(context, Constants.WX_APPKEY_NAME);
        }
        return wechatAppKey;
    }

    public Activity getCurrentActivity() {
        // Set at the end of onCreate to the same activity as the activity field.
        return currentActivity;
    }

    public Context getContext() {
        return context;
    }
}
