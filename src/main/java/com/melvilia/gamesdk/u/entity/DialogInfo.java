/*
 * Plain content holder for a two-button dialog. Each setter returns this so calls chain, for
 * example new DialogInfo().setTitle(t).setMessage(m).setOkStr(ok). All fields start null.
 */
package com.melvilia.gamesdk.u.entity;

import android.view.View;

/**
 * 确认/取消弹框的内容，见 DialogUtils.showTwoButtonDialog(Activity, DialogInfo)
 */
public class DialogInfo {

    /** 标题，可为空 **/
    private String title;
    /** 内容，支持 html **/
    private String message;
    private String cancelStr;
    private String okStr;
    /**
     * Only the confirm action carries a listener; there is no listener field for the cancel
     * button.
     */
    private View.OnClickListener onOkClickListener;

    public DialogInfo() {
    }

    public String getTitle() {
        return title;
    }

    public DialogInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DialogInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getCancelStr() {
        return cancelStr;
    }

    public DialogInfo setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public String getOkStr() {
        return okStr;
    }

    public DialogInfo setOkStr(String okStr) {
        this.okStr = okStr;
        return this;
    }

    public View.OnClickListener getOnOkClickListener() {
        return onOkClickListener;
    }

    public DialogInfo setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
        return this;
    }
}
