package com.melvilia.gamesdk.user.floating;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

/**
 * 悬浮球点击后的账号面板：当前账号和退出登录
 */
public class FloatingInfoDialog extends BaseDialog {

    private TextView accountTv;
    private TextView logoutTv;

    public FloatingInfoDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayout() {
        return "dy_floating_info_dialog";
    }

    @Override
    public void initView() {
        super.initView();
        accountTv = findViewById("fia_account_tv");
        logoutTv = findViewById("fia_logout_tv");
    }

    @Override
    public void initData() {
        super.initData();
        // The username is read once when the panel is built and is not refreshed while the panel
        // is open.
        accountTv.setText(DyUserInfo.getUserInfo().getUsername());
    }

    @Override
    public void initListener() {
        super.initListener();
        logoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is dismissed before loginOut starts.
                dismiss();
                OpenApiManager.getInstance().loginOut();
            }
        });
    }

    /**
     * Each call shows a new panel instance.
     */
    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity, new FloatingInfoDialog(activity));
    }
}
