/*
 * Client for a phone-number verification service. It resolves the app key, posts device details
 * and carrier tokens to the service's endpoints, and decrypts the replies with StringCipher before
 * reading them as JSON. The static key and secret set by init take priority over manifest metadata
 * in getMobAppKey and getMobAppSecret. PhoneHistory.verifyState is shared state: save sets it to 1
 * after a number is verified, and uploadMobData reports the current value and then sets it to 2.
 * Verified numbers are kept as an encrypted comma-separated list in local storage and SecureStore,
 * and PhoneHistory reads them back for the history checks.
 */
package com.melvilia.mobhelper.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.mobhelper.pro.callback.DeviceCodeCallback;
import com.melvilia.mobhelper.pro.callback.SessionState;
import com.melvilia.mobhelper.pro.callback.UploadInfoCallback;
import com.melvilia.mobhelper.pro.common.HttpClient;
import com.melvilia.mobhelper.pro.common.MobUtils;
import com.melvilia.mobhelper.pro.storage.PhoneHistory;
import com.melvilia.mobhelper.pro.storage.SecureStore;
import com.melvilia.mobhelper.pro.storage.StringCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 移动取号验证
 */
public class DyMobApi {

    /**
     * Set by init. Null or empty means the "custom-AppKey" metadata entry is used instead.
     */
    public static String mobAppKey;

    public static String mobAppSecret;

    /**
     * 初始化mob环境
     *
     * @param context        上下文
     * @param customAppKey   应用key
     * @param customAppSecit 应用秘钥
     */
    public static void init(Context context, String customAppKey, String customAppSecit) {
        mobAppKey = customAppKey;
        mobAppSecret = customAppSecit;
        // Initialisation also starts the device lookup. It is skipped when a number history exists
        // or no app key can be resolved.
        getPhoneList(context);
    }

    /**
     * 初始化mob环境
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Passing empty strings makes both getters fall back to manifest metadata.
        init(context, "", "");
    }

    /**
     * 判断当前设备是否曾经进行过移动取号，如果进行过则返回true，否则返回false
     *
     * @param context 上下文
     * @return true:曾经取号过  false:从未取号
     */
    public static boolean hasMobHistory(Context context) {
        return PhoneHistory.getHistory(context).size() > 0;
    }

    /**
     * 获取历史取号手机号码列表
     *
     * @param context 上下文
     * @return 历史手机号码列表
     */
    public static List<String> getHistoryPhoneList(Context context) {
        return PhoneHistory.getHistory(context);
    }

    /**
     * Posts the IMEIs of slots 0 and 1 and the stored OAID (empty if setOAID was never called).
     * The local callback ignores both outcomes, so the response is handled only inside
     * DeviceCodeCallback together with the new SessionState.
     */
    private static void getPhoneList(Context context) {
        Log.i("json", "getPhoneList");
        SessionState sessionState = new SessionState();
        HttpClient.ResponseCallback callback = new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(final int code, final String msg) {
            }

            @Override
            public void onResponse(final String json) {
            }
        };
        boolean hasHistory = hasMobHistory(context);
        if (!hasHistory) {

            String mob_app_key = getMobAppKey(context);

            if (!TextUtils.isEmpty(mob_app_key)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pb_app_id", mob_app_key);
                String imei1 = MobUtils.getImei(context, 0);
                String imei2 = MobUtils.getImei(context, 1);
                map.put("imei1", imei1);
                map.put("imei2", imei2);
                String oaid = MobUtils.getString(context, "oaid", "");
                map.put("oaid", oaid);
                //采集设备数据等
                MobUtils.post("https://api.mobverify.example/auth/search_device_code", map, new DeviceCodeCallback(sessionState, callback, context));
            }
        }
    }

    /**
     * Reports the decrypted mob_sec_verify flag. A request failure or a non-JSON reply reports 0,
     * and so does a missing field through optInt.
     */
    public static void canUseMobVerify(Context context, OnUseMobCallback onUseMobCallback) {
        HttpClient.ResponseCallback callback = new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(final int code, final String msg) {
                if (onUseMobCallback != null) {
                    onUseMobCallback.onUseCallback(0);
                }
            }

            @Override
            public void onResponse(final String response) {
                if (onUseMobCallback != null) {
                    String deJson = StringCipher.decrypt(response);
                    if (MobUtils.isJson(deJson)) {
                        JSONObject jsonObject = MobUtils.parseJson(deJson);
                        int mobSecOpen = jsonObject.optInt("mob_sec_verify");
                        onUseMobCallback.onUseCallback(mobSecOpen);
                    } else {
                        onUseMobCallback.onUseCallback(0);
                    }
                }
            }
        };
        String mob_app_key = getMobAppKey(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pb_app_id", mob_app_key);
        MobUtils.post("https://api.mobverify.example/auth/search_verify", map, callback);
    }

    /**
     * 通过SDK服务端获取用户手机号
     *
     * @param context         上下文
     * @param result          取号结果
     * @param onPhoneCallback 回调监听类
     */
    public static void getPhoneNum(final Context context, final DyMobVerifyResult result, final OnPhoneCallback onPhoneCallback) {
        HttpClient.ResponseCallback callback = new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(final int code, final String msg) {
                if (onPhoneCallback != null) {
                    onPhoneCallback.onFailure(code, msg);
                }
            }

            @Override
            public void onResponse(final String response) {
                // A non-empty phone is saved to the history before onSuccess, but onSuccess is
                // called even when the phone is empty.
                String deJson = StringCipher.decrypt(response);
                if (MobUtils.isJson(deJson)) {
                    JSONObject jsonObject = MobUtils.parseJson(deJson);
                    String phone = jsonObject.optString("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        save(context, phone);
                    }
                    onPhoneCallback.onSuccess(phone);
                } else {
                    // Each parse has its own try block, so a failure keeps that field's default:
                    // status -1 and the raw decrypted text as the message.
                    int statusCode = -1;
                    String errorMsg = deJson;
                    try {
                        JSONObject jo = new JSONObject(deJson);
                        statusCode = jo.optInt("status_code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jo = new JSONObject(deJson);
                        errorMsg = jo.optString("message");
                    } catch (Exception e) {

                    }
                    onPhoneCallback.onFailure(statusCode, errorMsg);

                }
            }
        };

        String mob_app_key = getMobAppKey(context);

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("pb_app_id", mob_app_key);

        String deviceIds = MobUtils.getDeviceIds(context);

        map.put("device_ids", deviceIds);
        map.put("device_name", Build.BRAND);
        map.put("device_model", Build.MODEL);
        map.put("device_system", "1");
        map.put("system_version", Build.VERSION.RELEASE);
        // Operator names are compared ignoring case and mapped to codes 1, 2 or 3. An empty or
        // unrecognised name sends 0, while the raw name is still sent separately as mob_operator
        // and mob_phone_operator.
        int op = 0;
        if (!TextUtils.isEmpty(result.getOperator())) {
            if (result.getOperator().equalsIgnoreCase("cmcc")) {
                op = 1;
            } else if (result.getOperator().equalsIgnoreCase("cucc")) {
                op = 2;
            } else if (result.getOperator().equalsIgnoreCase("ctcc")) {
                op = 3;
            }
        }
        map.put("operator", "" + op);
        map.put("mob_app_key", mob_app_key);

        String md5InfoSign = "";
        try {
            // Hashes the first signing certificate of this app. If the lookup fails, mob_md5 is
            // sent as an empty string.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_SIGNATURES).signatures;
            byte[] bytes = signatures[0].toByteArray();
            md5InfoSign = MobUtils.md5(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("mob_md5", md5InfoSign);
        map.put("mob_op_token", result.getOpToken());
        map.put("mob_operator", result.getOperator());
        map.put("mob_phone_operator", result.getOperator());
        map.put("mob_token", result.getToken());
        // Logs only the parameter names, not the token or device values.
        Log.i("json", "mob map = " + map.keySet());
        MobUtils.post("https://api.mobverify.example/auth/verify", map, callback);
    }

    /**
     * Keeps the list ordered by the time of last verification, without duplicates of the new
     * number. A number shorter than 11 characters is ignored, and any exception is swallowed.
     */
    private static void save(Context context, String phoneNumber) {
        try {
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
                return;
            }
            String list = MobUtils.getString(context, "mob_phone_number_list", "");

            // 解密数据
            String deList = StringCipher.decrypt(list);

            ArrayList<String> arrayList = new ArrayList<String>();

            if (!TextUtils.isEmpty(deList)) {
                // An existing entry is moved to the end. For example, the stored list "a,b,c"
                // after saving b becomes "a,c,b".
                arrayList.addAll(Arrays.asList(deList.split(",")));
                //如果存在先删除，再往后面添加，时间排序
                if (arrayList.contains(phoneNumber)) {
                    arrayList.remove(phoneNumber);
                }
            }
            arrayList.add(phoneNumber);

            String joinStr = TextUtils.join(",", arrayList);

            // 加密数据
            String cryptResult = StringCipher.encrypt(joinStr);
            // The same ciphertext is written to local storage and to SecureStore. Setting
            // verifyState to 1 lets the next uploadMobData report that a number was just verified
            // here.
            MobUtils.putString(context, "mob_phone_number_list", cryptResult);

            /**
             * 保存到安全区域
             */
            SecureStore.save(cryptResult);
            /**
             * 保存号码验证状态
             */
            PhoneHistory.verifyState = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty value set through init wins; otherwise the "custom-AppKey" metadata entry is
     * read on each call.
     */
    public static String getMobAppKey(Context context) {
        if (TextUtils.isEmpty(mobAppKey)) {
            return MobUtils.getMetaData(context, "custom-AppKey");
        } else {
            return mobAppKey;
        }
    }

    /**
     * Same rule as getMobAppKey, using the "custom-AppSecret" metadata entry.
     */
    public static String getMobAppSecret(Context context) {
        if (TextUtils.isEmpty(mobAppSecret)) {
            return MobUtils.getMetaData(context, "custom-AppSecret");
        } else {
            return mobAppSecret;
        }
    }

    /**
     * Sends the given name in the mobile field, together with the verifyState read before the
     * post.
     */
    public static void uploadMobData(Context context, String name) {
        int verifyState = PhoneHistory.verifyState;
        SessionState sessionState = new SessionState();

        String mob_app_key = getMobAppKey(context);

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("pb_app_id", mob_app_key);

        String deviceIds = MobUtils.getDeviceIds(context);

        map.put("device_ids", deviceIds);
        map.put("device_name", Build.BRAND);
        map.put("device_model", Build.MODEL);
        map.put("device_system", "1");
        map.put("system_version", Build.VERSION.RELEASE);

        int op = 0;
        String IMSI = null;
        try {
            // Maps subscriber-ID prefixes to codes 1, 2 or 3. A null ID, an unmatched prefix or an
            // exception leaves the code at 0.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMSI = tm.getSubscriberId();
            if (IMSI != null) {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                    op = 1;
                } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                    op = 2;
                } else if (IMSI.startsWith("46003")) {
                    op = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("operator", op + "");
        map.put("mobile", name);
        map.put("verify_mode", verifyState + "");

        MobUtils.post("https://api.mobverify.example/auth/upload_info", map, new UploadInfoCallback(sessionState));
        // Set right after posting, without waiting for the reply, so a later upload reports 2
        // until save sets 1 again.
        PhoneHistory.verifyState = 2;
    }

    public static void setOAID(Context context, String oaid) {
        // Stored under the "oaid" key that getPhoneList reads, so it takes effect only if set
        // before init.
        MobUtils.putString(context, "oaid", oaid);
    }
}
