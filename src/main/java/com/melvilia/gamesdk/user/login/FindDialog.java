/*
 * Navigation dialog with three exits: back to account login, on to the account list, or on to
 * password recovery. Each click opens the next dialog first and then dismisses this one.
 */
package com.melvilia.gamesdk.user.login;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.u.login.ForgetPasswordDialog;

/**
 * 描述：查找账号/找回密码弹窗
 */
public class FindDialog  extends BaseDialog {

    public FindDialog(Activity context) {
        super(context);
    }

    private ImageView backIv;
    private View findAccountLayout;
    private View findPasswordLayout;

    @Override
    public String getLayout() {
        return "dy_find_dialog";
    }

    @Override
    public void initView() {
        super.initView();
        backIv = findViewById("back_iv");
        findAccountLayout = findViewById("find_account_layout");
        findPasswordLayout = findViewById("find_password_layout");
    }

    @Override
    public void initListener() {
        super.initListener();
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });
        findAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindAccountDialog.show(getActivity());
                dismiss();
            }
        });
        findPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery opens through ForgetPasswordDialog.launch, which receives the
                // activity and an empty string.
                ForgetPasswordDialog.launch(getActivity(), "");
                dismiss();
            }
        });
    }

    /**
     * Each call builds a new instance bound to the given activity and shows it through
     * DialogUtils.showDialogSafely.
     */
    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity, new FindDialog(activity));
    }
}
