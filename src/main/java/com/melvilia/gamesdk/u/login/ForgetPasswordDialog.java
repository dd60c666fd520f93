/*
 * Lets a user reset a forgotten password with a phone number, an SMS code and a new password.
 * launch can prefill the phone field. The get-code button checks the number and sends a
 * captcha-guarded SMS request; once the code is sent, TimeCount swaps the button for a 90-second
 * countdown. The confirm button checks all three fields and calls DyApi.regFindPwd. On success it
 * saves the new password for that phone in the local account database and returns to account
 * login. Focus and text listeners keep each field's clear icon, icon and underline in step, and
 * dismiss stops the timer.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.alicom_captcha.AlicomCaptchaHelper;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.user.login.AccountLoginDialog;

/**
 * @des 找回密码
 */

public class ForgetPasswordDialog extends BaseDialog {

    private TextView getVerifyCodeTv;
    private EditText telephoneEt;
    private EditText verifyCodeEt;
    private EditText passwordEt;
    private TextView confirmResetTv;
    private TextView timeCountTv;
    private TextView sendMsgTv;
    private ImageView eyeIv;
    private ImageView backIv;

    /**
     * Clear buttons, each shown only while its field is focused and holds text.
     */
    private ImageView clearPhoneIv;
    private ImageView clearPwdIv;
    private ImageView clearVerifyCodeIv;


    /**
     * Icon and underline pairs that switch to the selected look while their field has focus.
     */
    private ImageView accountIconIv;
    private View accountLineV;

    private ImageView pwdIconIv;
    private View pwdLineV;

    private ImageView verifyCodeIv;
    private View verifyCodeLine;

    private TextView accountPwdLoginTv;
    private TextView contactKeFuTv;

    /**
     * Created in initData, started after each code request the server accepts, and cancelled in
     * dismiss.
     */
    private TimeCount timeCount;
    /**
     * Optional number from launch, used only to prefill the phone field. Both requests read the
     * field itself, so edits made by the user win.
     */
    private String phoneNum;

    public ForgetPasswordDialog(Activity context, String phoneNum) {
        super(context);
        this.phoneNum=phoneNum;
    }


    @Override
    public void initView() {
        telephoneEt = findViewById("telephone_et");
        verifyCodeEt = findViewById("verify_code_et");
        passwordEt = findViewById("password_et");
        getVerifyCodeTv = findViewById("get_tel_verify_code_tv");
        timeCountTv = findViewById("time_count_tv");
        confirmResetTv = findViewById("register_tv");
        sendMsgTv = findViewById("send_msg_tips_tv");
        eyeIv = findViewById("eye_iv");
        backIv = findViewById("back_iv");

        clearPhoneIv = findViewById("clear_username_iv");
        clearVerifyCodeIv = findViewById("clear_verify_code_iv");
        clearPwdIv = findViewById("clear_password_iv");

        accountIconIv = findViewById("account_iv");
        accountLineV = findViewById("account_bottom_line");
        pwdIconIv = findViewById("pwd_iv");
        pwdLineV = findViewById("pwd_bottom_line");
        verifyCodeIv = findViewById("verify_code_iv");
        verifyCodeLine = findViewById("verify_code_bottom_line");
        accountPwdLoginTv = findViewById("account_login_tv");
        contactKeFuTv = findViewById("quick_register_tv");
    }

    @Override
    public void initData() {
        super.initData();
        // The back key does not close this dialog. The back arrow and the login link lead back to
        // account login instead.
        setCancelable(false);
        // 90 000 ms in total with a tick about every 1000 ms, so the countdown label shows whole
        // seconds left.
        timeCount = new TimeCount(90 * 1000, 1000);
        if(!TextUtils.isEmpty(phoneNum)){
            telephoneEt.setText(phoneNum);
            // Puts the cursor after the prefilled number so typing continues at its end.
            telephoneEt.setSelection(phoneNum.length());
        }
    }

    @Override
    public void initListener() {
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqMobileVerifyCode();
            }
        });
        accountPwdLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens account login before closing this dialog, the same as the back arrow
                // below.
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });

        contactKeFuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startQQKeFuCRM(getActivity());
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });
        eyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles password visibility on passwordEt, passing the open and closed eye
                // drawables that eyeIv swaps between.
                CommonUtils.showOrHidePwd(passwordEt, eyeIv, RUtils.getDrableId(getActivity(), "dy_sdk_register_eye_open_icon"), RUtils.getDrableId(getActivity(), "dy_sdk_register_eye_close_icon"));
            }
        });

        confirmResetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqResetPassword();
            }
        });
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqMobileVerifyCode();
            }
        });

        clearPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telephoneEt.setText("");
            }
        });
        clearPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });
        clearVerifyCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEt.setText("");
            }
        });

        telephoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the clear icon follows whether the field has text, and the icon and
                // underline turn to the selected blue look. On blur, the clear icon hides and both
                // return to grey. This only runs when focus moves; the text watcher below handles
                // edits made while focused.
                if (hasFocus) {
                    if (telephoneEt.getText().length() > 0) {
                        clearPhoneIv.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneIv.setVisibility(View.GONE);
                    }
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_account_sel"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearPhoneIv.setVisibility(View.GONE);
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_account_nor"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        // Same focus rule as the phone field, applied to the code field and its icon and
        // underline.
        verifyCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (verifyCodeEt.getText().length() > 0) {
                        clearVerifyCodeIv.setVisibility(View.VISIBLE);
                    } else {
                        clearVerifyCodeIv.setVisibility(View.GONE);
                    }
                    verifyCodeIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_sel"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                    verifyCodeIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_nor"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        // Same focus rule again, for the password field.
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEt.getText().length() > 0) {
                        clearPwdIv.setVisibility(View.VISIBLE);
                    } else {
                        clearPwdIv.setVisibility(View.GONE);
                    }
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_password_sel"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_password_nor"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        telephoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon needs text and focus together. Text set while the field is unfocused,
                // as in initData, leaves the icon hidden.
                if (s != null && s.length() > 0 && telephoneEt.hasFocus()) {
                    clearPhoneIv.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same text rule as the phone field, for the code field.
                if (s != null && s.length() > 0 && verifyCodeEt.hasFocus()) {
                    clearVerifyCodeIv.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same text rule, for the password field.
                if (s != null && s.length() > 0 && passwordEt.hasFocus()) {
                    clearPwdIv.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Checks the phone number, then asks the captcha helper to send an SMS code for the resetPass
     * scene. The number must be non-empty, start with 1 and be exactly 11 characters long. For
     * example, 12345678901 passes, 1234567890 fails on length, and 22345678901 fails on the first
     * character. Only the first character and the length are tested.
     */
    private void reqMobileVerifyCode() {
        // final so the success callback can mask it in the sent-code notice.
        final String phoneNum = telephoneEt.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("请输入手机号码！");
            return;
        }
        if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
            ToastUtils.showShort("请输入正确的手机号码！");
            return;
        }

        AlicomCaptchaHelper.verifyWithCaptcha(getActivity(), "resetPass", phoneNum, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Both the success and error paths hide the loading indicator before anything
                // else.
                LoadingUtil.hideLoading();
                if (JSONUtils.isResponseOK(response)) {
                    // Begins the 90-second countdown, which keeps the get-code button hidden until
                    // onFinish.
                    timeCount.start();
                    sendMsgTv.setVisibility(View.VISIBLE);
                    // Shows the masked number in orange inside an HTML sentence. onFinish hides
                    // this notice again.
                    sendMsgTv.setText(Html.fromHtml("已向手机<font color='#ff9900'>" + CommonUtils.getPhoneNumWithStar(phoneNum) + "</font>发送短信验证码"));
                    ToastUtils.showShort("验证码发送成功");
                } else {
                    // A response that is not OK shows the server message with its code and leaves
                    // the countdown idle, so the button stays available for another try.
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtil.hideLoading();
                // Network or parse failures show the exception's message with its code; the
                // countdown does not start.
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }

        });
    }

    //重置密码
    private void reqResetPassword() {
        // Validates in this order: phone present, phone format (the same rule as for sending a
        // code), code present, password present. The first failure shows its toast and returns.
        // The code and password are not checked for length or content here.
        final String phoneNum = telephoneEt.getText().toString();
        String verifyCode = verifyCodeEt.getText().toString();
        final String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("请输入手机号码！");
            return;
        }
        if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
            ToastUtils.showShort("请输入正确的手机号码！");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort("请输入验证码！");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码！");
            return;
        }
        // Loading is shown only after every check passes, so the early returns have nothing to
        // hide.
        LoadingUtil.showLoading(getContext());
        // Uses the same resetPass scene as the code request in reqMobileVerifyCode.
        new DyApi().regFindPwd(phoneNum, verifyCode, password, "resetPass",new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingUtil.hideLoading();
                if (JSONUtils.isResponseOK(response)) {
                    //修改本地db密码、跳转登陆页面
                    AccountDbHelper.newInstance(getContext()).updatePwdByPhone(phoneNum, password);
                    AccountLoginDialog.show(getActivity());
                    dismiss();
                }
                // Runs for every response, so the server message is toasted on success too. On
                // failure the dialog stays open with the fields as typed.
                ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtil.hideLoading();
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));

            }

        });
    }


    @Override
    public String getLayout() {
        // Name of the layout resource this dialog is built from.
        return "dy_login_forget_pwd_layout";
    }


    //发送验证码倒计时
    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The null check skips updates when the views were never bound. Seconds come from
            // integer division, so 45 900 ms left shows as 45秒.
            if (getVerifyCodeTv != null) {
                String secondsLeft = (millisUntilFinished / 1000) + "秒";
                // Hides the get-code button for the whole countdown, so no new code can be asked
                // for until it ends.
                getVerifyCodeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                timeCountTv.setText(secondsLeft);
            }
        }

        @Override
        public void onFinish() {
            if (getVerifyCodeTv != null) {
                // Restores the button text and hides both the countdown and the sent-code notice.
                getVerifyCodeTv.setText("获取验证码");
                getVerifyCodeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
                sendMsgTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the dialog with an optional phone to prefill and shows it through
     * DialogUtils.showDialogSafely.
     */
    public static void launch(Activity context, String phone) {
        DialogUtils.showDialogSafely(context, new ForgetPasswordDialog(context,phone));
    }


    @Override
    public void dismiss() {
        // Cancelling first stops later ticks from touching the views of a dismissed dialog. The
        // null check covers a dismiss before initData has created the timer.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.dismiss();
    }
}
