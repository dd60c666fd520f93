/*
 * Collects a real name and an ID card number and sends them through DyApi.verifyRealName. On an OK
 * response it stores the returned "real" flag and "age" in the shared DyUserInfo, dismisses, and
 * passes both values to the optional OnCertificationCallback. The static show builds the dialog,
 * attaches the callback and displays it through DialogUtils. The next button dismisses without
 * verifying, and it also calls OpenApiManager.forceExit when the source is
 * FROM_VERIFY_CERTIFICATION_FORCE_EXIT. Focus and text listeners keep each field's clear button,
 * icon and underline in step with that field's state.
 */
package com.melvilia.gamesdk.u.register;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

public class VerifyRealNameDialog extends BaseDialog {

    private EditText realNameEt;
    private EditText cardNoEt;
    private TextView nextVerifyTv;
    private TextView completeVerifyTv;
    private ImageView clearRealNameIv;
    private ImageView clearCardNoIv;
    /**
     * Set only by setOnCertificationCallback and may stay null. In that case a successful
     * verification just updates DyUserInfo and dismisses.
     */
    private OnCertificationCallback onCertificationCallback;
    private ImageView accountIconIv;
    private ImageView pwdIconIv;
    private View accountLineV;
    private View pwdLineV;
    private TextView topTipsTv;
    /**
     * Compared only against FROM_VERIFY_CERTIFICATION_FORCE_EXIT in the next-button handler. Any
     * other value, FROM_VERIFY_CERTIFICATION included, just dismisses.
     */
    private int fromSource;

    public static final int FROM_VERIFY_CERTIFICATION = 1;
    public static final int FROM_VERIFY_CERTIFICATION_FORCE_EXIT = 2;

    public VerifyRealNameDialog(Activity context, int fromSource) {
        super(context);
        this.fromSource = fromSource;
    }

    @Override
    public void initView() {
        // The name field uses the view id "username_et" and the ID number field uses
        // "password_et". These ids, like the account/pwd icon and line ids below, must exist in
        // the layout named by getLayout.
        realNameEt = findViewById("username_et");
        cardNoEt = findViewById("password_et");
        clearRealNameIv = findViewById("clear_username_iv");
        clearCardNoIv = findViewById("clear_password_iv");
        accountIconIv = findViewById("account_iv");
        accountLineV = findViewById("account_bottom_line");
        pwdIconIv = findViewById("pwd_iv");
        pwdLineV = findViewById("pwd_bottom_line");
        nextVerifyTv = findViewById("next_verify_tv");
        completeVerifyTv = findViewById("complete_verify_tv");
        topTipsTv = findViewById("dy_register_red_tips_tv");
    }

    @Override
    public void initData() {
        // Html.fromHtml renders the tip. The string holds no tags, so it appears as written.
        topTipsTv.setText(Html.fromHtml("根据国家相关法规，您的账号需要进行实名认证，未成年人将会受到充值与登录限制"));
    }

    @Override
    public void initListener() {
        super.initListener();
        completeVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a field holding only spaces counts as empty and is
                // rejected before any request is made.
                String realName = realNameEt.getText().toString().trim();
                String cardNo = cardNoEt.getText().toString().trim();
                // The name is checked before the card number. If both are empty, only the name
                // prompt appears and the dialog stays open.
                if(TextUtils.isEmpty(realName)){
                    ToastUtils.showShort("请输入您的真实姓名");
                    return;
                }
                if(TextUtils.isEmpty(cardNo)){
                    ToastUtils.showShort("请输入您的身份证号");
                    return;
                }
                // The loading indicator is hidden in both onSuccess and onError, so every finished
                // request clears it.
                LoadingUtil.showLoading(getActivity());
                new DyApi().verifyRealName(realName, cardNo, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LoadingUtil.hideLoading();
                        // A response that is not OK shows the server message by toast and leaves
                        // the dialog open for another try. The callback is not called.
                        if(JSONUtils.isResponseOK(result)){
                            // The data object is parsed once for each field read, so there are two
                            // parses per success.
                            int isReal = JSONUtils.formatJSONObjectWithData(result).optInt("real");
                            int age = JSONUtils.formatJSONObjectWithData(result).optInt("age");
                            // DyUserInfo is updated before the callback runs, so the callback
                            // finds the new values there as well as in its arguments.
                            DyUserInfo.getUserInfo().setIsReal(isReal);
                            DyUserInfo.getUserInfo().setAge(age);
                            ToastUtils.showShort("实名认证成功");
                            // Dismissal comes before the callback, so the callback runs with this
                            // dialog already closed.
                            dismiss();
                            if(onCertificationCallback != null){
                                onCertificationCallback.onCertificationSuccess(isReal, age);
                            }
                        }else{
                            ToastUtils.showShort(JSONUtils.getMessageWithCode(result));
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LoadingUtil.hideLoading();
                        ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
                    }
                });
            }
        });
        nextVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is always dismissed first. forceExit follows only for
                // FROM_VERIFY_CERTIFICATION_FORCE_EXIT, and the certification callback is never
                // called from here.
                dismiss();
                if (fromSource == FROM_VERIFY_CERTIFICATION_FORCE_EXIT) {
                    OpenApiManager.getInstance().forceExit();
                }
            }
        });
        clearRealNameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the name field's TextWatcher, which hides this clear
                // button.
                realNameEt.setText("");
            }
        });
        clearCardNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardNoEt.setText("");
            }
        });
        realNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the clear button. Gaining focus shows it only when the
                // field already has text: refocusing a field holding "abc" shows it, while an
                // empty field keeps it hidden.
                if(hasFocus == false){
                    clearRealNameIv.setVisibility(View.GONE);
                }else {
                    if(realNameEt.getText().length() > 0){
                        clearRealNameIv.setVisibility(View.VISIBLE);
                    }
                }
                // Focus also swaps the account icon between its "_sel" and "_nor" drawables and
                // the underline between the blue and grey theme colours. Both are looked up by
                // name through RUtils.
                if (hasFocus) {
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(),"dy_sdk_account_sel"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(),"dy_theme_blue")));
                } else {
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(),"dy_sdk_account_nor"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(),"dy_theme_line_grey")));
                }
            }
        });
        cardNoEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the same clear-button rule as the name field, here to the ID number
                // field and its own clear button.
                if(hasFocus == false){
                    clearCardNoIv.setVisibility(View.GONE);
                }else {
                    if(cardNoEt.getText().length() > 0){
                        clearCardNoIv.setVisibility(View.VISIBLE);
                    }
                }
                // The ID field swaps the "dy_sdk_verify_code" icon pair and uses the same blue and
                // grey underline colours.
                if (hasFocus) {
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(),"dy_sdk_verify_code_sel"));
                    pwdLineV.setBackgroundColor(getResources().getColor(RUtils.getColorId(getActivity(),"dy_theme_blue")));
                } else {
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(),"dy_sdk_verify_code_nor"));
                    pwdLineV.setBackgroundColor(getResources().getColor(RUtils.getColorId(getActivity(),"dy_theme_line_grey")));
                }
            }
        });
        realNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change shows the clear button while the field is non-empty, without checking
                // focus, and deleting the last character hides it.
                if (s != null && s.length() > 0) {
                    clearRealNameIv.setVisibility(View.VISIBLE);
                } else {
                    clearRealNameIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cardNoEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same text rule to the ID number field's clear button.
                if (s != null && s.length() > 0) {
                    clearCardNoIv.setVisibility(View.VISIBLE);
                } else {
                    clearCardNoIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setOnCertificationCallback(OnCertificationCallback onCertificationCallback) {
        this.onCertificationCallback = onCertificationCallback;
    }

    /**
     * Builds the dialog for the given source and attaches the callback, which may be null, before
     * DialogUtils shows it.
     */
    public static void show(Activity activity, int fromSource, OnCertificationCallback onCertificationCallback) {
        VerifyRealNameDialog realNameVerifyDialog = new VerifyRealNameDialog(activity, fromSource);
        realNameVerifyDialog.setOnCertificationCallback(onCertificationCallback);
        DialogUtils.showDialogSafely(activity, realNameVerifyDialog);
    }

    @Override
    public String getLayout() {
        // The view ids looked up in initView refer to this layout.
        return "dy_verify_real_name_layout";
    }
}
