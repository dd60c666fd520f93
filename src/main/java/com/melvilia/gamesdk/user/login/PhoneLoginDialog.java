/*
 * Logs a user in with a phone number and an SMS code. Tapping the get-code button validates the
 * number, then runs a captcha step that requests the SMS; on success TimeCount replaces the button
 * with a 90 second countdown. Tapping play validates the number and the code, asks for protocol
 * agreement if it is unchecked, and then sends the login request with a LoginCallbackImpl. Focus
 * and text listeners keep each field's clear icon, icon and underline in step with its focus and
 * content. Cancelling the dialog reports the abandoned login to OpenApiManager, and dismissing it
 * stops the timer.
 */
package com.melvilia.gamesdk.user.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.ViewUtils;
import com.melvilia.gamesdk.c.utils.alicom_captcha.AlicomCaptchaHelper;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.api.DyApi;

/**
 * 手机号验证码登录
 */

public class PhoneLoginDialog extends BaseDialog {

    private final static String TAG = "LoginWithPhoneActivity";
    private EditText telephoneEt, verifyCodeEt;
    private TextView timeCountTv, getVerifyCodeTv, playGameTv, protrocalTv, passwordLoginTv, keFuTv;
    private ImageView clearPhoneNumIv, clearVerifyCodeIv, accountIconIv, pwdIconIv;
    private View accountLineV, pwdLineV, protocolLayout;
    private CheckBox agreenCk;

    public PhoneLoginDialog(Activity context) {
        super(context);
    }

    @Override
    public void initView() {
        // Each view is looked up by its resource name string, so these names must exist in the
        // layout returned by getLayout.
        telephoneEt = findViewById("telephone_et");
        verifyCodeEt = findViewById("verify_code_et");
        timeCountTv = findViewById("time_count_tv");
        getVerifyCodeTv = findViewById("get_tel_verify_code_tv");
        playGameTv = findViewById("play_game_tv");
        clearPhoneNumIv = findViewById("clear_telephone_iv");
        clearVerifyCodeIv = findViewById("clear_verify_code_iv");
        accountIconIv = findViewById("account_iv");
        accountLineV = findViewById("account_bottom_line");
        pwdIconIv = findViewById("pwd_iv");
        pwdLineV = findViewById("pwd_bottom_line");
        protrocalTv = findViewById("protocal_tv");
        agreenCk = findViewById("agreen_protrocal_ck");
        protocolLayout = findViewById("protocol_layout");
        passwordLoginTv = findViewById("account_login_tv");
        keFuTv = findViewById("kefu_tv");
    }


    @Override
    public void initData() {
        ViewUtils.setProtocolHtmlText(protrocalTv);
        // 90000 ms in total with a tick every 1000 ms gives a 90 second countdown; the timer is
        // created here and started only after a code is sent successfully.
        timeCount = new TimeCount(90000, 1000);
        // Makes the protocol row visible, so the agreement checkbox that reqLoginWithPhone checks
        // can be seen and ticked.
        protocolLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = telephoneEt.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showShort("请输入手机号码！");
                } else {
                    // A number passes only if it starts with "1" and has exactly 11 characters:
                    // "13800000000" passes, while "1380000000" (10 characters) and "23800000000"
                    // fail. The characters are not checked for digits, and unlike
                    // reqLoginWithPhone the text is not trimmed here, so a leading space fails.
                    if (!phoneNum.startsWith("1") || (phoneNum.length() != 11)) {
                        ToastUtils.showShort("请输入正确的手机号码！");
                    } else {
                        reqMobileVerifyCode(phoneNum);
                    }
                }
            }
        });
        playGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqLoginWithPhone();
            }
        });
        passwordLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                // This is a dismiss, not a cancel, so the cancel listener below does not run and
                // the login callback is left in place.
                dismiss();
            }
        });
        keFuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens customer support through a CommonUtils helper, given the current activity.
                CommonUtils.startQQKeFuCRM(getActivity());
            }
        });
        clearVerifyCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEt.setText("");
            }
        });
        clearPhoneNumIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telephoneEt.setText("");
            }
        });

        telephoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text; losing focus
                // always hides it, and gaining focus shows it only if there is text.
                if (!hasFocus) {
                    clearPhoneNumIv.setVisibility(View.GONE);
                } else {
                    if (telephoneEt.getText().length() > 0) {
                        clearPhoneNumIv.setVisibility(View.VISIBLE);
                    }
                }

                // Focus also swaps the phone icon between its selected and normal drawables, and
                // the underline between the blue and grey theme colours.
                if (hasFocus) {
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_phone_sel"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_phone_nor"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        verifyCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                } else {
                    if (verifyCodeEt.getText().length() > 0) {
                        clearVerifyCodeIv.setVisibility(View.VISIBLE);
                    }
                }

                // Same icon and underline swap as the phone field, using the verify-code
                // drawables.
                if (hasFocus) {
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_sel"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_nor"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        telephoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing applies the same rule as a focus change, so the icon appears with the
                // first character and disappears when the field is emptied.
                if ((charSequence != null) && (charSequence.length() > 0) && telephoneEt.hasFocus()) {
                    clearPhoneNumIv.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneNumIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if ((charSequence != null) && (charSequence.length() > 0) && verifyCodeEt.hasFocus()) {
                    // Same visibility rule as the phone field, applied to the code field and its
                    // clear icon.
                    clearVerifyCodeIv.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Runs only when the dialog is cancelled rather than dismissed; it tells OpenApiManager
        // through cancelLoginCallback that the login was abandoned.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                OpenApiManager.getInstance().cancelLoginCallback();
            }
        });
    }

    public static void launch(Activity activity) {
        DialogUtils.showDialogSafely(activity, new PhoneLoginDialog(activity));
    }


    @Override
    public void dismiss() {
        // Cancelling the timer first stops further onTick and onFinish calls once the dialog
        // closes; the null check covers a dismiss before initData has created the timer.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.dismiss();
    }


    /**
     * Created in initData and started in reqMobileVerifyCode, so a code request relies on initData
     * having already run.
     */
    private TimeCount timeCount;

    /* 自定义类，继承CountDownTimer类 */
    private class TimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerifyCodeTv != null) {
                // Integer division drops the leftover milliseconds: 89999 ms left gives 89
                // followed by the seconds suffix.
                String count = millisUntilFinished / 1000 + "秒";
                // Hiding the get-code button during the countdown means it cannot be tapped again
                // until onFinish brings it back.
                getVerifyCodeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                timeCountTv.setText(count);
            }
        }

        @Override
        public void onFinish() {
            if (getVerifyCodeTv != null) {
                // After the full 90 seconds, the button text is reset and the countdown label is
                // swapped back out for the button.
                getVerifyCodeTv.setText("获取验证码");
                getVerifyCodeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
            }
        }
    }

    // 经验证码校验后请求短信登录验证码
    private void reqMobileVerifyCode(String phoneNum) {
        // The helper runs the captcha step for the "smsLogin" scene with this number and delivers
        // the result of the SMS request to this callback.
        AlicomCaptchaHelper.verifyWithCaptcha(getActivity(), "smsLogin", phoneNum, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The loading indicator is hidden on both success and error, so it does not stay
                // up after the request ends.
                LoadingUtil.hideLoading();
                if (JSONUtils.isResponseOK(response)) {
                    // The countdown starts only on an OK response; on failure the button stays
                    // visible so the user can try again.
                    timeCount.start();
                    ToastUtils.showShort("验证码发送成功");
                } else {
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtil.hideLoading();
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }

    private void reqLoginWithPhone() {
        // Trimmed, so spaces around the number are dropped before the same starts-with-1,
        // 11-character check that the get-code button uses.
        final String phoneNum = telephoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("请输入手机号码！");
            return;
        }
        if (!phoneNum.startsWith("1") || (phoneNum.length() != 11)) {
            ToastUtils.showShort("请输入正确的手机号码！");
            return;
        }

        final String verifyCode = verifyCodeEt.getText().toString().trim();
        // Checks run in this order: phone empty, phone format, code empty, then agreement; the
        // first one that fails shows a toast and sends nothing.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort("请输入短信验证码！");
        } else {
            if (!agreenCk.isChecked()) {
                // If the agreement is unchecked, a two-button dialog opens. Confirming ticks the
                // box and logs in; the other button has a null listener and sends nothing.
                DialogUtils.showTwoButtonDialog(getActivity(), "您尚未同意多游平台用户服务协议", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreenCk.setChecked(true);
                        login(phoneNum, verifyCode);
                    }
                }, null);
            } else {
                login(phoneNum, verifyCode);
            }
        }
    }

    private void login(String phoneNum, String verifyCode) {
        // The loading indicator is shown here; LoginCallbackImpl receives the activity and this
        // dialog and handles the server's answer.
        LoadingUtil.showLoading(getContext());
        // Sends the same "smsLogin" scene that was used when the code was requested.
        new DyApi().reqLoginWithPhone(phoneNum, verifyCode, "smsLogin", new LoginCallbackImpl(getActivity(), this));
    }


    @Override
    public String getLayout() {
        return "dy_login_with_telephone_activity";
    }
}
