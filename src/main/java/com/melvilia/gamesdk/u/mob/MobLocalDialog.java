/*
 * Dialog that offers login with a phone number saved from earlier one-tap logins. initData shows
 * the first saved number, masked, and shows the drop-down arrow only when more than one number is
 * saved. Picking an entry in MobPop replaces phoneNum. Logging in needs the agreement tick;
 * without it a consent dialog can tick the box and go on. Back opens account login and the resume
 * button starts a fresh verify through MobHelper; both close this dialog.
 */
package com.melvilia.gamesdk.u.mob;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ViewUtils;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.user.login.AccountLoginDialog;
import com.melvilia.gamesdk.user.login.LoginCallbackImpl;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.List;

public class MobLocalDialog extends BaseDialog {

    private TextView phoneNumTv;
    private TextView loginTv;
    private ImageView arrowIv;
    private TextView protrocalTv;
    private CheckBox agreenCk;
    private MobPop mobPop;
    /**
     * Number sent on login. It starts as the first history entry and is replaced by a pick from
     * the drop-down; it stays null when the history is empty.
     */
    private String phoneNum;
    private ImageView backIv;
    private TextView resumeTv;
    private boolean isForceUseMob;
    private View protocolLayout;

    public MobLocalDialog(Activity context, boolean isForceUseMob) {
        super(context);
        this.isForceUseMob = isForceUseMob;
    }

    @Override
    public void initView() {
        backIv = findViewById("back_iv");
        phoneNumTv = findViewById("phone_num_tv");
        arrowIv = findViewById("arrow_down_iv");
        protrocalTv = findViewById("protrocal_tv");
        resumeTv = findViewById("resume_tv");
        agreenCk = findViewById("agree_ck");
        loginTv = findViewById("login_tv");
        protocolLayout = findViewById("protocol_layout");
    }

    @Override
    public void initData() {
        ViewUtils.setProtocolHtmlText(protrocalTv);
        List<String> historyPhoneList = DyMobApi.getHistoryPhoneList(getActivity());
        // The first list entry is the default number. With a null or empty list, phoneNum stays
        // null and the number text keeps its layout value.
        if(historyPhoneList != null && historyPhoneList.size() > 0) {
            phoneNum = historyPhoneList.get(0);
            phoneNumTv.setText(CommonUtils.getPhoneNumWith4Star(phoneNum));
        }

        // The arrow is shown only when there is more to choose: two entries show it, one or none
        // hide it.
        if(historyPhoneList != null && historyPhoneList.size() > 1) {
            arrowIv.setVisibility(View.VISIBLE);
        }else {
            arrowIv.setVisibility(View.GONE);
        }
        protocolLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getActivity());
                dismiss();
            }
        });
        resumeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new verify, which brings up the SDK page in place of this dialog.
                MobHelper.verifyForceUseMob(getActivity());
                dismiss();
            }
        });
        arrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap only, so its list is the history as it was
                // then. Later taps reuse it.
                if(mobPop == null) {
                    mobPop = new MobPop(getActivity());
                    mobPop.setOnAccountListener(new MobAdapter.OnAccountListener() {
                        @Override
                        public void onClickItemListener(int position, String phoneNumber) {
                            phoneNum = phoneNumber;
                            phoneNumTv.setText(CommonUtils.getPhoneNumWith4Star(phoneNumber));
                            mobPop.dismiss();
                            // Rotation 0 marks the list as closed and 180 as open; every path that
                            // shows or dismisses the popup sets it.
                            arrowIv.setRotation(0);
                        }
                    });
                }
                if (mobPop.isShowing()) {
                    mobPop.dismiss();
                    arrowIv.setRotation(0);
                } else {
                    // Anchored right under the number text with no offset.
                    mobPop.showAsDropDown(phoneNumTv, 0, 0);
                    arrowIv.setRotation(180);
                }
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging in without the tick asks for consent. The confirming button ticks the
                // box and logs in with the current phoneNum; the other button has no listener.
                if(!agreenCk.isChecked()) {
                    DialogUtils.showTwoButtonDialog(getActivity(), "您尚未同意多游平台用户服务协议", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreenCk.setChecked(true);
                            loginWithPhoneNum(phoneNum);
                        }
                    }, null);
                }else {
                    loginWithPhoneNum(phoneNum);
                }
            }
        });
    }

    private void loginWithPhoneNum(String phoneNum) {
        // Loading is shown here and the dialog itself is passed to LoginCallbackImpl together with
        // the activity.
        LoadingUtil.showLoading(getActivity());
        new DyApi().reqMobPhoneLogin(phoneNum, new LoginCallbackImpl(getActivity(), this));
    }

    public static void show(Activity activity, boolean isForceUseMob) {
        // Builds a new dialog on each call and hands it to DialogUtils to display.
        DialogUtils.showDialogSafely(activity, new MobLocalDialog(activity, isForceUseMob));
    }

    @Override
    public String getLayout() {
        return "dy_login_mob_local_layout";
    }

}
