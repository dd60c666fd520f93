/*
 * Handles the reply to a login request: it hides the loading indicator, shows a toast, and on an
 * OK response stores the user data and closes the given dialog. username, password and phoneNum
 * come from setters and must be set before the reply arrives, because onSuccess copies them into
 * the DyUserInfo record and the recent-account file. The result is then forwarded to
 * OpenApiManager, or to a quick-register callback when one is set and the response is OK.
 */
package com.melvilia.gamesdk.user.login;

import android.app.Dialog;
import android.content.Context;

import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

public class LoginCallbackImpl extends RequestCallback<String> {

    private Context context;
    private Dialog dialog;
    private RequestCallback<String> onQuickRegisterCallback;
    private String username;
    private String password;
    private String phoneNum;

    public LoginCallbackImpl(Context context,Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        LoadingUtil.hideLoading();
        // The auto-login flag is written true or false on every reply, so it reflects only the
        // latest attempt.
        if (JSONUtils.isResponseOK(result)) {
            // Server JSON fills the record first; the three setters then apply this callback's
            // values, which stay null unless their setters were called.
            DyUserInfo.getUserInfo().updateUserInfoWithJson(result);
            DyUserInfo.getUserInfo().setUsername(username);
            DyUserInfo.getUserInfo().setPassword(password);
            DyUserInfo.getUserInfo().setPhoneNum(phoneNum);
            // 需要持久化登陆成功的信息到本地数据库中。
            AccountDbHelper.newInstance(context).saveOrUpdate(DyUserInfo.getUserInfo());
            // 应该保存最近一次登陆成功的状态。
            SPManager.saveValue(context,"is_auto_login_success",true);
            ToastUtils.showShort("成功");
            // 退出当前Dialog
            DialogUtils.dismissDialogSafely(context,dialog);

            // 保存最近账号到文件中
            CommonUtils.writeRecentAccountString(context, username, password);

        }else{
            SPManager.saveValue(context,"is_auto_login_success",false);
            ToastUtils.showShort(JSONUtils.getMessageWithCode(result));
        }

        // Exactly one receiver gets the result: the quick-register callback only for an OK
        // response, otherwise OpenApiManager, which thus also sees every failed reply.
        if(onQuickRegisterCallback != null && JSONUtils.isResponseOK(result)){
            onQuickRegisterCallback.onSuccess(result);
        }else{
            OpenApiManager.getInstance().onLoginCallback(result);
        }

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingUtil.hideLoading();
        ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
        // The exception is turned into JSON so OpenApiManager gets the same string form as from
        // onSuccess.
        OpenApiManager.getInstance().onLoginCallback(HttpExceptionUtils.exceptionToJson(ex));
    }

    public void setOnRegisterCallback(RequestCallback<String> onQuickRegisterCallback) {
        this.onQuickRegisterCallback = onQuickRegisterCallback;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
