// Stand-in for the MobTech verify SDK (cn.fly.verify), which no registry here serves.
// One-tap login is supported when the SIM (TelephonyManager.getSimOperator of the app) belongs to a mainland carrier
// (China Mobile / Unicom / Telecom). verify() then opens the authorization page: a full-screen Dialog on the SDK's host
// activity (OpenApiManager.getActivity(), where the real SDK would start its own activity) holding the views of the
// adapter set by setAdapterClass. Its login button completes with tokens "fly-op-<uuid>" / "fly-token-<uuid>", recorded
// in ISSUED_TOKENS so the stand-in verify server accepts only tokens issued here. Back on the page = user cancel.
package cn.fly.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;
import cn.fly.verify.ui.component.LoginAdapter;

import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.gamesdk.m.OpenApiManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FlyVerify {

    /** Every opToken and token handed out by verify(). */
    public static final Set<String> ISSUED_TOKENS = Collections.synchronizedSet(new HashSet<String>());

    public static final int CODE_UNSUPPORTED = 6119140;
    public static final int CODE_PAGE_FAILED = 6119150;

    private static Class<? extends LoginAdapter> adapterClass;
    private static boolean otherLoginAutoFinish;
    private static Dialog page;

    // privacy grant, orientation detector and debug mode have no effect on this stand-in
    public static void submitPolicyGrantResult(boolean granted) {
    }

    public static void setAdapterClass(Class<? extends LoginAdapter> clazz) {
        adapterClass = clazz;
    }

    public static void otherLoginAutoFinishOAuthPage(boolean autoFinish) {
        otherLoginAutoFinish = autoFinish;
    }

    public static void closeOrientationDetector(boolean close) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean isVerifySupport() {
        return getOperator().length() > 0;
    }

    public static void verify(final VerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    openPage(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(new VerifyException(CODE_PAGE_FAILED, "授权页打开失败", String.valueOf(e)));
                }
            }
        });
    }

    public static void finishOAuthPage() {
        Dialog dialog = page;
        page = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void openPage(final VerifyCallback callback) throws Exception {
        final String operator = getOperator();
        if (operator.length() == 0) {
            callback.onFailure(new VerifyException(CODE_UNSUPPORTED, "当前SIM卡不支持本机号码一键登录", "sim operator not supported"));
            return;
        }
        final Activity activity = OpenApiManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            callback.onFailure(new VerifyException(CODE_PAGE_FAILED, "授权页打开失败", "no activity"));
            return;
        }
        finishOAuthPage();
        final LoginAdapter adapter = adapterClass != null ? adapterClass.newInstance() : new LoginAdapter();
        adapter.attachPage(activity, operatorName(operator));

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(adapter.getContainerView());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                page = null;
                callback.onUserCanceled();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (page == dialog) {
                    page = null;
                }
                adapter.onDestroy();
            }
        });
        adapter.getLoginBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adapter.getAgreementCheckbox().isChecked()) {
                    Toast.makeText(activity, "请先阅读并同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                String opToken = "fly-op-" + UUID.randomUUID();
                String token = "fly-token-" + UUID.randomUUID();
                ISSUED_TOKENS.add(opToken);
                ISSUED_TOKENS.add(token);
                finishOAuthPage();
                callback.onComplete(new VerifyResult(opToken, token, operator));
            }
        });

        adapter.onCreate();
        page = dialog;
        dialog.show();
        adapter.onResume();
    }

    /**
     * cmcc / cucc / ctcc from the SIM operator (MCC+MNC), "" when it is none of them.
     */
    private static String getOperator() {
        TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        if (simOperator == null) {
            return "";
        }
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "cmcc";
            case "46001":
            case "46006":
            case "46009":
                return "cucc";
            case "46003":
            case "46005":
            case "46011":
                return "ctcc";
            default:
                return "";
        }
    }

    private static String operatorName(String operator) {
        if ("cmcc".equals(operator)) {
            return "中国移动";
        } else if ("cucc".equals(operator)) {
            return "中国联通";
        }
        return "中国电信";
    }
}
