// Stand-in for the MobTech verify SDK (cn.fly.verify), which no registry here serves: the base class an app extends
// to restyle the one-tap authorization page. FlyVerify builds the page's plain views (attachPage), then calls
// onCreate, shows the page and calls onResume; onDestroy runs when the page closes.
package cn.fly.verify.ui.component;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginAdapter {

    private Activity activity;
    private String operatorName;
    private LinearLayout containerView;
    private RelativeLayout titleLayout;
    private RelativeLayout bodyView;
    private TextView securityPhoneText;
    private CheckBox agreementCheckbox;
    private Button loginBtn;

    public LoginAdapter() {
    }

    /**
     * Stand-in only: builds the default page (title bar, masked number, agreement box, login button).
     */
    public void attachPage(Activity activity, String operatorName) {
        this.activity = activity;
        this.operatorName = operatorName;

        containerView = new LinearLayout(activity);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setBackgroundColor(Color.WHITE);

        titleLayout = new RelativeLayout(activity);
        TextView titleTv = new TextView(activity);
        titleTv.setText("本机号码一键登录");
        titleTv.setGravity(Gravity.CENTER);
        titleLayout.addView(titleTv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerView.addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bodyView = new RelativeLayout(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        securityPhoneText = new TextView(activity);
        securityPhoneText.setText("本机号码");
        column.addView(securityPhoneText);
        TextView operatorTv = new TextView(activity);
        operatorTv.setText(operatorName + "提供认证服务");
        column.addView(operatorTv);
        loginBtn = new Button(activity);
        loginBtn.setText("本机号码一键登录");
        column.addView(loginBtn);
        agreementCheckbox = new CheckBox(activity);
        agreementCheckbox.setText("同意服务条款");
        column.addView(agreementCheckbox);
        bodyView.addView(column, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerView.addView(bodyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getBodyView() {
        return bodyView;
    }

    public View getContainerView() {
        return containerView;
    }

    public RelativeLayout getTitlelayout() {
        return titleLayout;
    }

    public Button getLoginBtn() {
        return loginBtn;
    }

    public TextView getSecurityPhoneText() {
        return securityPhoneText;
    }

    public CheckBox getAgreementCheckbox() {
        return agreementCheckbox;
    }

    /**
     * 中国移动 / 中国联通 / 中国电信
     */
    public String getOperatorName() {
        return operatorName;
    }
}
