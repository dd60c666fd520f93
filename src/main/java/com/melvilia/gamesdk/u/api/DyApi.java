/*
 * Builds parameter maps for the SDK's server endpoints and posts each one through Request.post
 * with a relative path, handing the response to the caller's callback. Before posting, the login
 * and registration methods clear the shared DyUserInfo, merge HttpHeaderUtils.getCommonHeader, and
 * copy the credentials into the LoginCallbackImpl. Order, coupon, member and real-name requests
 * read the user id, game id and access token from DyUserInfo at call time. Orders go through
 * reqCreateOrder, which signs part of the order data with the app key; pay and reqCheckOrder then
 * take an order id string.
 */
package com.melvilia.gamesdk.u.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.c.utils.AmountUtil;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.encrypt.EasyAES;
import com.melvilia.gamesdk.c.utils.encrypt.SignUtil;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.user.login.LoginCallbackImpl;
import com.melvilia.gamesdk.u.update.UpdateHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：接口
 */
public class DyApi {

    /**
     * 账号密码登录
     */
    public Callback.Cancelable reqLoginWithAccount (String username, String pwd, RequestCallback<String> requestCallback) {

        // clear() runs before the post, so it happens whether or not the login later succeeds.
        DyUserInfo.getUserInfo().clear();
        Map<String, String> loginData = new HashMap<>();
        loginData.put("account", username);
        loginData.put("password", pwd);
        // putAll runs after the form fields, so a common-header entry named account or password
        // would replace them.
        loginData.putAll(HttpHeaderUtils.getCommonHeader());

        // Only a LoginCallbackImpl receives the credentials; any other callback type is posted
        // without them.
        if(requestCallback instanceof LoginCallbackImpl){
            LoginCallbackImpl callback = (LoginCallbackImpl)requestCallback;
            callback.setUsername(username);
            callback.setPassword(pwd);
        }

        // Unlike the other login methods, this returns the Cancelable from Request.post, so the
        // caller can cancel the request.
        return Request.post(loginData, "/auth/account_login", requestCallback);
    }

    /**
     * 说明:手机短信登录接口
     */
    public void reqLoginWithPhone (String phoneNum, String code, String scene, LoginCallbackImpl requestCallback) {

        DyUserInfo.getUserInfo().clear();
        Map<String, String> loginData = new HashMap<>();
        loginData.put("mobile", phoneNum);
        loginData.put("login_captcha", code);
        loginData.put("scene", scene);
        loginData.putAll(HttpHeaderUtils.getCommonHeader());

        // Phone login has no password, so the callback gets an empty string and the phone number
        // doubles as the username.
        requestCallback.setUsername(phoneNum);
        requestCallback.setPassword("");
        requestCallback.setPhoneNum(phoneNum);
        Request.post(loginData, "/auth/phone_login", requestCallback);
    }

    /**
     * 快速注册接口
     */
    public void reqQuickRegister (String loginAccount, String loginPwd, LoginCallbackImpl requestCallback) {
        DyUserInfo.getUserInfo().clear();

        Map<String, String> loginData = new HashMap<>();
        loginData.put("account", loginAccount);
        loginData.put("password", loginPwd);
        loginData.putAll(HttpHeaderUtils.getCommonHeader());

        requestCallback.setUsername(loginAccount);
        requestCallback.setPassword(loginPwd);
        Request.post(loginData, "/auth/fast_register", requestCallback);
    }

    /**
     * 说明:手机注册
     */
    public void reqRegisterPhone (String phoneNum, String code, String pwd, String scene, LoginCallbackImpl requestCallback) {

        DyUserInfo.getUserInfo().clear();
        Map<String, String> loginData = new HashMap<>();
        loginData.put("mobile", phoneNum);
        loginData.put("password", pwd);
        // The same pwd fills both password and password_again, so the two values sent are always
        // identical.
        loginData.put("password_again", pwd);
        loginData.put("register_captcha", code);
        loginData.put("scene", scene);
        loginData.putAll(HttpHeaderUtils.getCommonHeader());

        requestCallback.setUsername(phoneNum);
        requestCallback.setPassword(pwd);
        requestCallback.setPhoneNum(phoneNum);
        Request.post(loginData, "/auth/sms_registration", requestCallback);
    }

    /**
     * 说明:本机登录接口
     */
    public void reqMobPhoneLogin (String telephone, LoginCallbackImpl requestCallback) {
        DyUserInfo.getUserInfo().clear();

        Map<String, String> loginData = new HashMap<>();
        EasyAES easyAES = new EasyAES("YOUR_AES_KEY", 128, "0001000100010001");
        // The number is AES-encrypted before it is sent, while the callback below keeps the plain
        // number.
        loginData.put("mobile", easyAES.encrypt(telephone));

        requestCallback.setUsername(telephone);
        requestCallback.setPassword("");
        requestCallback.setPhoneNum(telephone);
        loginData.putAll(HttpHeaderUtils.getCommonHeader());
        Request.post(loginData, "/auth/mob_login", requestCallback);
    }

    /**
     * 请求验证码接口
     */
    public void reqPhoneCode (String scene, String phone, String jsonWord, RequestCallback requestCallback) {
        // Unlike the login calls, no common header is added here.
        Map<String, String> loginData = new HashMap<>();
        loginData.put("scene", scene);
        loginData.put("mobile", phone);

        // Keys from jsonWord are added after scene and mobile, so a key with either name overrides
        // them. optString turns each value into text; for example, {"n":5} adds n="5".
        if (!TextUtils.isEmpty(jsonWord)) {
            JSONObject json = JSONUtils.formatJSONObject(jsonWord);
            for (Iterator iter = json.keys(); iter.hasNext(); ) {
                String key = (String)iter.next();
                loginData.put(key, json.optString(key));
            }
        }
        Request.post(loginData, "/member/send_verification", requestCallback);
    }

    /**
     * 忘记密码接口
     */
    public void regFindPwd (String phoneNum, String code, String pwd, String scene, RequestCallback requestCallback) {

        // Only these five form fields are sent, with no common header.
        Map<String, String> loginData = new HashMap<>();
        loginData.put("password", pwd);
        loginData.put("password_again", pwd);
        loginData.put("code", code);
        loginData.put("scene", scene);
        loginData.put("mobile", phoneNum);
        Request.post(loginData, "/auth/reset_pass", requestCallback);
    }


    /**
     * 角色登录成功后回传角色信息
     */
    public void reqUpdateRoleInfo (final Map<String, String> requestParams) {
        // A null map is ignored, and no request is made.
        if (requestParams == null) {
            return;
        }
        // The response is only logged under the tag dysdk; no caller is told of success or
        // failure.
        Request.post(requestParams, "/games/role", new RequestCallback<String>() {

            @Override
            public void onSuccess (String result) {
                Log.i("dysdk", "upload role =" + result);
            }

            @Override
            public void onError (Throwable ex, boolean isOnCallback) {

                // ex may be null, so the message is logged only when an exception is present.
                if(ex != null) {
                    Log.i("dysdk", "upload role =" + ex.getMessage());
                }
            }
        });
    }

    /**
     * 获取弹窗推荐信息
     */
    public void reqPopupRecommend (RequestCallback requestCallback) {
        Map<String, String> requestParams = new HashMap<>();
        // game_id comes from DyUserInfo here, unlike checkUpdate, which reads it from
        // OpenApiManager.
        requestParams.put("game_id", DyUserInfo.getUserInfo().getGameId());
        Request.post(requestParams, "/games/popup_recommend", requestCallback);
    }


    /**
     * 支付实名校验
     */
    public void payRealVerify (int amount, RequestCallback<String> requestCallback) {

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userKey", DyUserInfo.getUserInfo().getUserId());
        requestParams.put("game_id", DyUserInfo.getUserInfo().getGameId());
        // amount + "" gives the plain decimal, so 600 becomes "600". couponOptimal instead sends
        // AmountUtil.changeF2Y(amount).
        requestParams.put("order_amount", amount + "");
        Request.post(requestParams, "/game_order/real_verify", requestCallback);
    }


    /**
     * 说明:检查支付订单
     */
    public void reqCheckOrder (String orderNo, RequestCallback<String> requestCallback) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("order_id", orderNo);
        Request.post(requestParams, "/game_order/query", requestCallback);
    }

    /**
     * 说明:获取用户信息
     */
    public void reqMemberInfo (RequestCallback<String> requestCallback) {

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("app_id", CommonUtils.getAppId());
        requestParams.put("access_token", DyUserInfo.getUserInfo().getAccessToken());
        Request.post(requestParams, "/member/get_member_info", requestCallback);
    }

    /**
     * 说明:提交实名认证
     */
    public void verifyRealName (String realName, String cardNo, RequestCallback<String> requestCallback) {
        String accessToken = DyUserInfo.getUserInfo().getAccessToken();
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("real_name", realName);
        requestParams.put("code", cardNo);
        requestParams.put("access_token", accessToken);
        Request.post(requestParams, "/member/verified", requestCallback);
    }

    /**
     * 说明:比较优惠券优惠后的价格
     */
    public void couponOptimal (int amount, RequestCallback<String> requestCallback) {

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", DyUserInfo.getUserInfo().getAccessToken());
        // The amount goes through AmountUtil.changeF2Y here, whereas payRealVerify and
        // reqCreateOrder send the raw number.
        requestParams.put("order_amount", AmountUtil.changeF2Y(amount));
        Request.post(requestParams, "/member/pay_coupon_optimal", requestCallback);
    }


    /**
     * 说明:优惠券接口
     */
    public void couponList (long amount, RequestCallback<String> requestCallback) {

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", DyUserInfo.getUserInfo().getAccessToken());
        requestParams.put("game_id", DyUserInfo.getUserInfo().getGameId());
        // Same conversion as couponOptimal, but this method takes a long, matching
        // DyPayInfo.getAmount.
        requestParams.put("order_amount", AmountUtil.changeF2Y(amount));

        Request.post(requestParams, "/member/pay_coupons", requestCallback);
    }

    /**
     * 创建订单的接口
     *
     * @param dyPayInfo       游戏订单参数信息
     * @param requestCallback 回调
     */
    public void reqCreateOrder (final DyPayInfo dyPayInfo, RequestCallback<String> requestCallback) {

        String appId = CommonUtils.getAppId();
        String userId = DyUserInfo.getUserInfo().getUserId();

        // 订单请求参数
        Map<String, String> orderData = new HashMap<>();
        orderData.put("app_id", appId);
        orderData.put("user_id", userId);
        orderData.put("gather_order_id", dyPayInfo.getGameOrderId());
        orderData.put("order_amount", dyPayInfo.getAmount() + "");
        // getZoneId and getZoneName give "无" for empty values, while product_intro, product_id and
        // extra pass through unchanged and may be null.
        orderData.put("zone_id", dyPayInfo.getZoneId());
        orderData.put("zone_name", dyPayInfo.getZoneName());
        orderData.put("role_id", dyPayInfo.getRoleId());
        orderData.put("role_name", dyPayInfo.getRoleName());
        orderData.put("role_level", dyPayInfo.getRoleLevel() + "");
        orderData.put("product_intro", dyPayInfo.getProductInro());
        orderData.put("product_id", dyPayInfo.getProductId());
        orderData.put("extra", dyPayInfo.getExtra());

        // 签名参数
        Map<String, String> signData = new HashMap<>();
        // signData repeats six of the order values exactly. Any change to one of these in
        // orderData must be made here too, or the sign stops covering the values actually sent.
        signData.put("order_amount", dyPayInfo.getAmount() + "");
        signData.put("app_id", appId);
        signData.put("product_intro", dyPayInfo.getProductInro());
        signData.put("gather_order_id", dyPayInfo.getGameOrderId());
        signData.put("user_id", userId);
        signData.put("extra", dyPayInfo.getExtra());

        // 生成sign参数
        String sign = SignUtil.generateSignatureMelvilia(signData, CommonUtils.getAppKey());
        // The sign is computed over signData only, with CommonUtils.getAppKey(). Zone, role and
        // product_id are therefore sent but not covered by it.
        orderData.put("sign", sign);

        Request.post(orderData, "/game_order/create", requestCallback);
    }

    /**
     * 进行一个支付操作
     */
    public void pay (String orderId, PAY_TYPE paytype, String payMode, JSONArray couponId, RequestCallback<String> requestCallback) {

        Map<String, String> payData = new HashMap<>();
        payData.put("order_id", orderId);
        // The codes are ALIPAY 1, WEIXIN 2, PLATFORM 3 and SPECIAL 4. A null paytype matches no
        // branch and keeps the default of 1. The numeric code is sent, not PAY_TYPE.toString().
        int payType = 1;
        if (paytype == PAY_TYPE.ALIPAY) {
            payType = 1;
        } else if (paytype == PAY_TYPE.WEIXIN) {
            payType = 2;
        } else if (paytype == PAY_TYPE.PLATFORM) {
            payType = 3;
        } else if (paytype == PAY_TYPE.SPECIAL) {
            payType = 4;
        }
        payData.put("pay_type", payType + "");
        payData.put("pay_mode", payMode);
        // Without coupons the key is left out; otherwise the array's JSON text is sent, so [3,7]
        // becomes "[3,7]".
        if (couponId != null) {
            payData.put("coupon_ids", couponId.toString());
        }

        Request.post(payData, "/game_order/pay", requestCallback);
    }


    /**
     * 检测更新接口
     *
     */
    public static void checkUpdate (Context context, RequestCallback<String> requestCallback) {

        // Static, so it needs no DyApi instance. The game id comes from OpenApiManager, which
        // DyApiImpl.setGameId fills.
        String gameId = OpenApiManager.getInstance().getGameId();
        String version = UpdateHelper.getDyUpdateVersion(context);
        String channel = ChannelUtil.getMelviLiaSdkChannel(context);

        Map<String, String> updateParams = new HashMap<>();
        updateParams.put("game_id", gameId);
        updateParams.put("version", version);
        updateParams.put("channel", channel);

        Request.post(updateParams, "/app/upgrade", requestCallback);
    }

    /**
     * 通过oaid获取设备上次活动的账号
     */
    public void getLastLoginAccountList (Context context, RequestCallback<String> requestCallback) {
        Map<String, String> loginData = new HashMap<>();
        // Reads the stored "oaid" preference; if none is stored, the empty-string default is sent
        // as device_id.
        loginData.put("device_id", SPManager.getValue(context, "oaid", ""));
        Request.post(loginData, "/auth/find_account", requestCallback);
    }

    /**
     * 获取业务参数接口
     */
    public static void getSmsConfig (Context context, RequestCallback<String> requestCallback) {

        // The SDK channel from ChannelUtil is sent under the name media_id.
        String channel = ChannelUtil.getMelviLiaSdkChannel(context);

        Map<String, String> smsConfigParams = new HashMap<>();
        smsConfigParams.put("media_id", channel);
        Request.post(smsConfigParams, "/member/sms_conf", requestCallback);
    }

}
