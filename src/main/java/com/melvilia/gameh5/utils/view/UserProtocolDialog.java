/*
 * Shows the user agreement dialog, which can only be closed through its two buttons. Agreeing
 * stores agree_user_protocol = true through SPManager before dismissing; declining only dismisses
 * and leaves that value untouched.
 */
package com.melvilia.gameh5.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melvilia.gameh5.R;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.ViewUtils;

/**
 * 首次启动的用户协议与隐私政策弹窗
 */
public class UserProtocolDialog extends Dialog {

    public UserProtocolDialog(Activity activity) {
        super(activity);
        // With both off, neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dy_user_protocol_dialog);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView protocolTv = findViewById(R.id.protocol_link_tv);
        ViewUtils.setProtocolHtmlText(protocolTv);
        findViewById(R.id.agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPManager.saveValue(getContext(), "agree_user_protocol", true);
                dismiss();
            }
        });
        findViewById(R.id.disagree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
