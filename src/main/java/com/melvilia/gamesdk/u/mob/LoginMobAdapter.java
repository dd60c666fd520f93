/*
 * Replaces the one-tap login page of the FlyVerify SDK with a custom layout, while the SDK's own
 * controls still do the work. onCreate hides the SDK body and title, adds the dy_login_mob_adapter
 * layout over a dimmed container and sets up the window for edge-to-edge drawing. onResume binds
 * the custom views. It copies the masked number from the SDK, and it forwards the agreement tick
 * and the login tap to the SDK's hidden checkbox and button. buildSpanString builds the agreement
 * sentence, whose links open WebViewActivity.
 */
package com.melvilia.gamesdk.u.mob;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.ui.component.LoginAdapter;

import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.GlobalConfigManager;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.OperatorUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.webview.WebViewActivity;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.DialogInfo;
import com.melvilia.gamesdk.user.login.AccountLoginDialog;

/**
 * The fields set in init hold the SDK's own views, taken from LoginAdapter getters. The custom
 * copies of those views are looked up from contentView in onResume.
 */
public class LoginMobAdapter extends LoginAdapter {
    
    private String operator;
    private ViewGroup vgBody;
    private LinearLayout vgContainer;
    private Activity activity;
    private RelativeLayout rlTitle;
    private Button btnLogin;
    private TextView tvSecurityPhone;
    private CheckBox cbAgreement;
    private TextView tvOwnPhone;
    private TextView tvAgreement;
    /**
     * Root of the inflated custom layout. onResume finds all of its views through this field, so
     * init must have run before it.
     */
    private View contentView;
    /**
     * Operator terms link chosen by buildSpanString. The first clickable span reads this field
     * when it is tapped, not when the span is built.
     */
    private String url;
    
    @Override
    public void onCreate() {
        // The base setup runs first so that the getters used in init return the SDK's views.
        super.onCreate();
        init();
        setImmTheme();
        // Hides the loading indicator that verifyForceUseMob shows before it calls verify, now
        // that the page exists.
        LoadingUtil.hideLoading();
    }
    
    private void init() {
        vgBody = getBodyView();
        vgContainer = (LinearLayout) getContainerView();
        activity = getActivity();
        rlTitle = getTitlelayout();
        btnLogin = getLoginBtn();
        tvSecurityPhone = getSecurityPhoneText();
        cbAgreement = getAgreementCheckbox();
        operator = getOperatorName();
        // The SDK's body and title stay in the view tree but hidden, so btnLogin and cbAgreement
        // can still be driven from the custom layout.
        vgBody.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);
        contentView = View.inflate(activity, RUtils.getLayoutId(getActivity(), "dy_login_mob_adapter"), null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added at match-parent size, so the custom layout covers the whole container.
        vgContainer.addView(contentView, params);
        // Half-transparent black (alpha 0x80) behind the custom content.
        vgContainer.setBackgroundColor(Color.parseColor("#80000000"));
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up again on every resume and their listeners are replaced, so repeated
        // resumes still leave one listener per view.
        TextView securityPhoneTv = contentView.findViewById(RUtils.getId(getActivity(), "dy_security_phone_tv"));
        TextView resumeLoginBtn = contentView.findViewById(RUtils.getId(getActivity(), "resume_login_btn"));
        CheckBox dyCheckBox = contentView.findViewById(RUtils.getId(getActivity(), "agreen_protrocal_ck"));
        TextView protocolTv = contentView.findViewById(RUtils.getId(getActivity(), "protocal_tv"));
        TextView accountLoginTv = contentView.findViewById(RUtils.getId(getActivity(), "account_login_tv"));
        TextView kefuTv = contentView.findViewById(RUtils.getId(getActivity(), "kefu_tv"));
        // Shows the masked number that the SDK already put into its own hidden text view.
        securityPhoneTv.setText(tvSecurityPhone.getText());
        // LinkMovementMethod is what makes the ClickableSpans in the agreement text react to taps.
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTv.setText(buildSpanString());
        // Mirrors the visible tick into the SDK's hidden checkbox, so both stay in step before
        // btnLogin is clicked.
        dyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbAgreement.setChecked(isChecked);
            }
        });
        resumeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the tick, a two-button consent dialog appears. Its OK path ticks the box
                // and then clicks the SDK login button. Cancel does nothing.
                if (!dyCheckBox.isChecked()) {
                    DialogInfo dialogInfo = new DialogInfo();
                    dialogInfo.setTitle("用户协议及隐私协议")
                            .setMessage("我已阅读并同意<font color='#000000'>《用户协议》</font>与<font color='#000000'>《隐私协议》</font>")
                            .setCancelStr("取消")
                            .setOkStr("同意")
                            .setOnOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The order matters: ticking first updates cbAgreement through
                                    // the change listener above, before performClick runs.
                                    dyCheckBox.setChecked(true);
                                    btnLogin.performClick();
                                }
                            });
                    DialogUtils.showTwoButtonDialog(getActivity(), dialogInfo);
                } else {
                    // The user has already agreed, so the hidden SDK login button is triggered
                    // directly.
                    btnLogin.performClick();
                }
            }
        });
        accountLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the SDK page, then opens the account dialog on the activity held by
                // OpenApiManager rather than on this page's activity.
                FlyVerify.finishOAuthPage();
                AccountLoginDialog.show(OpenApiManager.getInstance().getActivity());
            }
        });
        kefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startQQKeFuCRM(getActivity());
            }
        });
    }
    
    /**
     * Builds the agreement sentence with up to three tappable titles. The operator type from
     * OperatorUtils picks t1 and url; only types 1, 2 and 3 set them. Each title range gets a
     * ClickableSpan with no underline, plus a colour span over the grey base colour.
     */
    private SpannableString buildSpanString() {
        String t1 = "";
        if (OperatorUtils.getCellularOperatorType() == 1) {
            t1 = "《中国移动认证服务条款》";
            url = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (OperatorUtils.getCellularOperatorType() == 2) {
            t1 = "《中国联通认证服务条款》";
            url = "https://ms.zzx9.cn/html/oauth/protocol2.html";
        } else if (OperatorUtils.getCellularOperatorType() == 3) {
            t1 = "《中国电信认证服务条款》";
            url = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
        }
        // If the type is not 1, 2 or 3, t1 stays empty. indexOf then returns 0 and the operator
        // spans cover zero characters, so no operator link is shown.
        String contentTxt = "登录即同意" + t1 + "及《用户协议》和《隐私协议》并授权秒验使用本机号码登录";
        int colorTxt = Color.parseColor("#999999");
        int colorT1 = Color.parseColor("#FFFE7A4E");
        int colorT2 = Color.parseColor("#333333");
        int colorT3 = Color.parseColor("#333333");
        SpannableString spannableString = new SpannableString(contentTxt);
        int t1Index = contentTxt.indexOf(t1);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorTxt);
        // The grey base colour covers the whole text first. The title colour spans are added after
        // it, so they draw over it in their ranges.
        spannableString.setSpan(colorSpan, 0, contentTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
            
            @Override
            public void onClick(View widget) {
                // Uses the url field as it stands at the moment of the tap.
                gotoAgreementPage(url);
            }
        };
        spannableString.setSpan(clickableSpan1, t1Index, t1Index + t1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(colorT1), t1Index, t1Index + t1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        String t2 = "《用户协议》";
        // t2 is a constant, so this check always passes.
        if (!TextUtils.isEmpty(t2)) {
            int t2Index = contentTxt.indexOf(t2);
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
                
                @Override
                public void onClick(View widget) {
                    gotoAgreementPage(GlobalConfigManager.getInstance().getUserPrivateProtocol());
                }
            };
            spannableString.setSpan(clickableSpan2, t2Index, t2Index + t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(colorT2), t2Index, t2Index + t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
        }
        String t3 = "《隐私协议》";
        if (!TextUtils.isEmpty(t3)) {
            // lastIndexOf finds the privacy title. The title occurs once in the sentence, so the
            // result is the same as with indexOf.
            int t3Index = contentTxt.lastIndexOf(t3);
            ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
                
                @Override
                public void onClick(View widget) {
                    // Both the user agreement link and the privacy link open the same address from
                    // GlobalConfigManager.
                    gotoAgreementPage(GlobalConfigManager.getInstance().getUserPrivateProtocol());
                }
            };
            spannableString.setSpan(clickableSpan3, t3Index, t3Index + t3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(colorT3), t3Index, t3Index + t3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    
    private void gotoAgreementPage(String url) {
        WebViewActivity.launch(getActivity(), url);
    }
    
    /**
     * Draws the page edge to edge. API 21+ gets a transparent status bar, API 23+ gets dark
     * status-bar icons, and API 28+ lets content extend into a display cutout on the short edges.
     */
    private void setImmTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This call replaces the flags set above rather than adding to them. So on API 23+
                // LAYOUT_STABLE is dropped and LIGHT_STATUS_BAR is set.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        // Turns off system-window padding so the container reaches under the status bar.
        vgContainer.setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attributes);
        }
    }
    
    /**
     * Only calls the base class; no views or listeners are released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
