/*
 * Shows a loading dialog whose text view, found by the id "message_tv", displays a message kept
 * through setMessage. The layout is picked by the name that getLayout returns.
 */
package com.melvilia.gamesdk.u.other;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;

public class LoadingProgressDialog extends BaseDialog {
    private TextView messageTv;
    private String messageStr;
    public LoadingProgressDialog(Activity context) {
        super(context);
    }

    @Override
    public void initData() {
        // Both values are checked, so a call before the view lookup or before any message has been
        // set does nothing.
        if(messageStr != null && messageTv != null){
            messageTv.setText(messageStr);
        }
    }

    @Override
    public void initView() {
        messageTv = findViewById("message_tv");
    }

    /**
     * A null or empty message keeps the previous text, and initData then shows whatever is stored.
     */
    public void setMessage(String message) {
        if(!TextUtils.isEmpty(message)){
            this.messageStr = message;
        }
        initData();
    }

    @Override
    public String getLayout() {
        return "dy_loaing_progress_bar_layout";
    }
}
