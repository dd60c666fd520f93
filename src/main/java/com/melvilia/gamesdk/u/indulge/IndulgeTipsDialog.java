/*
 * Shows a modal tip about minors' real-name verification with one button whose label and action
 * come from a button type fixed at construction. The static show builds and displays it. onCreate
 * inflates the layout, blocks cancelling, then fills the views through initView and initData. A
 * click on the button closes the dialog and then either does nothing more, opens the real-name
 * verification dialog, or reports logout through OpenApiManager.
 */
package com.melvilia.gamesdk.u.indulge;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.register.VerifyRealNameDialog;

/**
 * 未成年实名认证提示弹窗 dialog
 */
public class IndulgeTipsDialog extends BaseDialog {

    /**
     * The same value picks both the label in initView and the click action. Any other value leaves
     * the label as laid out, and clicks then do nothing.
     */
    public static final int BUTTON_TYPE_CONFIRM =0;
    public static final int BUTTON_TYPE_VERIFY_NOW =1;
    public static final int BUTTON_TYPE_EXIT_GAME =2;

    private TextView messageTv;
    private TextView confirmTv;
    private int buttonType;
    private String message;
    /**
     * Kept as an Activity so it can be handed to VerifyRealNameDialog.show when the verify button
     * is clicked.
     */
    private Activity activity;

    public IndulgeTipsDialog(Activity context,int buttonType, String message) {
        super(context);
        this.buttonType = buttonType;
        this.message = message;
        this.activity = context;
    }

    public static IndulgeTipsDialog show(Activity context,int buttonType, String message) {
        IndulgeTipsDialog dialog = new IndulgeTipsDialog(context,buttonType, message);
        dialog.show();
        return dialog;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getLayoutId(getContext(), "dy_verify_real_name_tips_dialog"));
        // Together these stop the back key and outside taps from closing the tip, so the user
        // leaves it through its button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    @Override
    public void initView() {

        messageTv = findViewById("message_tv");
        confirmTv = findViewById("confirm_tv");
        // Lets a long message scroll inside the TextView instead of being cut off.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The message is treated as HTML. A null or empty message keeps the layout's own text at
        // this step.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(Html.fromHtml(message));
        }

        switch (buttonType){
            case BUTTON_TYPE_CONFIRM:
                confirmTv.setText("确认");
                break;
            case BUTTON_TYPE_VERIFY_NOW:
                confirmTv.setText("立即认证");
                break;
            case BUTTON_TYPE_EXIT_GAME:
                confirmTv.setText("退出游戏");
                break;
            default:
                break;
        }

    }

    @Override
    public void initData() {
        // Runs after initView and sets the text again through CommonUtils.fromHtml, so this
        // rendering is the one that stays. It does so without the empty check made in initView.
        messageTv.setText(CommonUtils.fromHtml(message));
    }

    @Override
    public void initListener() {
        super.initListener();
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch dismisses first, so the tip is closed before another dialog opens or
                // logout is reported.
                switch (buttonType){
                    case BUTTON_TYPE_CONFIRM:
                        dismiss();
                        break;
                    case BUTTON_TYPE_VERIFY_NOW:
                        dismiss();
                        VerifyRealNameDialog.show(activity,VerifyRealNameDialog.FROM_VERIFY_CERTIFICATION_FORCE_EXIT,null);
                        break;
                    case BUTTON_TYPE_EXIT_GAME:
                        dismiss();
                        OpenApiManager.getInstance().onLogOutCallback(null);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
