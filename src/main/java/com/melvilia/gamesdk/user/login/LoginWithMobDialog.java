/*
 * Offers a one-tap login retry plus ways out to account login and to support contact. The retry
 * button first asks MobHelper whether one-tap verification is supported; if not it shows a long
 * toast and stays open, otherwise it starts the verify flow and closes. Both account links open
 * AccountLoginDialog and close this one, one through finish and the other through dismiss.
 */
package com.melvilia.gamesdk.user.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.mob.MobHelper;

public class LoginWithMobDialog extends BaseDialog {

    private TextView accountPasswordTv;
    private Button resumeLoginBtn;
    private TextView accountLoginTv;
    private TextView kefuTv;

    public LoginWithMobDialog(Activity context) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "dy_login_with_mob_layout";
    }

    @Override
    public void initView() {
        
        accountPasswordTv = findViewById("account_password_login_tv");
        resumeLoginBtn = findViewById("resume_login_btn");
        accountLoginTv = findViewById("account_login_tv");
        kefuTv = findViewById("kefu_tv");
        
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        accountPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                finish();
            }
        });

        resumeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support check comes first, so on failure the dialog stays open and the user
                // can pick another route.
                if(!MobHelper.isVerifySupport()){
                    ToastUtils.showLong("当前不支持一键登录，请切换使用流量或者检测sim卡是否可用");
                    return;
                }
                MobHelper.useVerifyForceMobOrLocal(getActivity());
                finish();
            }
        });

        accountLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });

        kefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support contact opens without closing this dialog, unlike the other three
                // buttons.
                CommonUtils.startQQKeFuCRM(getActivity());
            }
        });

    }

    /**
     * Static entry point, shown through DialogUtils.showDialogSafely in the same way as
     * AccountLoginDialog.
     */
    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity,new LoginWithMobDialog(activity));
    }

}
