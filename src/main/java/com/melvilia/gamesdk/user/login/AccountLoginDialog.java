/*
 * Shows an account-and-password login form, prefilled from stored recent accounts, and sends the
 * login request through DyApi with LoginCallbackImpl handling the reply. initData merges accounts
 * from the database and from a file into userInfoList and fills the form with the first entry.
 * initListener wires validation, focus styling, clear buttons and the recent-account dropdown. The
 * dropdown adapter is built lazily, on the first arrow tap, over userInfoList. Other buttons hand
 * off to phone, one-tap, password-recovery or support flows and dismiss this dialog, while a user
 * cancel reports a cancelled login to OpenApiManager.
 */
package com.melvilia.gamesdk.user.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.ViewUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DialogInfo;
import com.melvilia.gamesdk.u.entity.RecentAccount;
import com.melvilia.gamesdk.u.login.RecentAccountAdapter;
import com.melvilia.gamesdk.u.mob.MobHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginDialog extends BaseDialog {

    private static final String TAG = "LoginWithAccountActivity";
    private EditText usernameEt;
    private ListView listView;
    private EditText passwordEt;
    private TextView contactKeFuTv;
    private TextView forgetPwdTv;
    private RecentAccountAdapter recentAdapter;
    private TextView playGameTv;
    private TextView phoneLoginTv;
    private ImageView clearUsernameIv;
    private ImageView clearPasswordIv;
    /**
     * Recent accounts shown in the dropdown; filled in initData, shrunk when an entry is deleted,
     * and handed to the adapter when it is first created.
     */
    private List<RecentAccount> userInfoList = new ArrayList<>();
    private ImageView accountIconIv;
    private ImageView pwdIconIv;
    private View accountLineV;
    private View pwdLineV;
    private ImageView arrowDownIv;
    private CheckBox protocolCk;
    private TextView protocolTv;
    private View titleBarLayout;
    private View dyLogoTopLayout;

    public AccountLoginDialog(Activity context) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "dy_login_with_account_activity";
    }

    @Override
    public void initView() {
        titleBarLayout = findViewById("title_bar_layout");
        dyLogoTopLayout = findViewById("dy_logo_top_layout");
        contactKeFuTv = findViewById("contact_kefu_tv");
        usernameEt = findViewById("username_et");
        passwordEt = findViewById("password_et");
        playGameTv = findViewById("play_game_tv");
        phoneLoginTv = findViewById("phone_login_tv");
        clearUsernameIv = findViewById("clear_username_iv");
        clearPasswordIv = findViewById("clear_password_iv");
        listView = findViewById("list_view");
        forgetPwdTv = findViewById("forget_password_tv");
        accountIconIv = findViewById("account_iv");
        accountLineV = findViewById("account_bottom_line");
        pwdIconIv = findViewById("pwd_iv");
        pwdLineV = findViewById("pwd_bottom_line");
        arrowDownIv = findViewById("arrow_down_iv");

        protocolCk = findViewById("agree_ck");
        protocolTv = findViewById("protocal_tv");

    }

    @Override
    public void initData() {
        ViewUtils.setProtocolHtmlText(protocolTv);

        // 读取数据库和文件中的历史账号
        List<RecentAccount> listDb = AccountDbHelper.newInstance(getContext()).findAll(null);
        List<RecentAccount> listFile = CommonUtils.getRecentAccountList(getContext());
        // 比对出本地账号。
        CommonUtils.combineListUnique(listDb,listFile);
        // Only listDb is read after the merge. It may be null or empty, and then the arrow stays
        // hidden because there is nothing to list; otherwise its first entry fills both fields and
        // the cursors move to the end of the text.
        if (listDb != null && listDb.size() > 0) {
            RecentAccount recentAccount = listDb.get(0);
            usernameEt.setText(recentAccount.getUsername());
            passwordEt.setText(recentAccount.getPassword());
            usernameEt.setSelection(usernameEt.getText().length());
            passwordEt.setSelection(passwordEt.getText().length());
            arrowDownIv.setVisibility(View.VISIBLE);
            // Cleared before copying so the list holds exactly the merged entries.
            userInfoList.clear();
            userInfoList.addAll(listDb);
        } else {
            arrowDownIv.setVisibility(View.GONE);
        }

        // 看是否支持一键登录
        String mobAppKey = MobHelper.getMobAppKey(getContext());
        // A non-empty app key selects the one-tap label; the phone button's click handler applies
        // the same test, so label and action match.
        if (!TextUtils.isEmpty(mobAppKey)) {
            phoneLoginTv.setText("一键登录");
        } else {
            phoneLoginTv.setText("短信登录");
        }


        titleBarLayout.setVisibility(View.GONE);
        dyLogoTopLayout.setVisibility(View.VISIBLE);


    }

    @Override
    public void initListener() {

        // Validates the trimmed inputs in order and stops at the first failure with a toast: empty
        // username, empty password, then a password shorter than six characters ("12345" is
        // rejected, "123456" passes).
        playGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String username = usernameEt.getText().toString().trim();
                final String password = passwordEt.getText().toString().trim();
                if(TextUtils.isEmpty(username)){
                    ToastUtils.showShort("请输入用户名");
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    ToastUtils.showShort("请输入密码");
                    return;
                }
                if(password.length() <6){
                    ToastUtils.showShort("密码至少需要6位以上");
                    return;
                }

                // With the protocol box unchecked, login waits for a two-button dialog; its OK
                // button sends the same captured username and password, and this code leaves the
                // checkbox as it was.
                if(!protocolCk.isChecked()){

                    DialogInfo dialogInfo = new DialogInfo();
                    dialogInfo.setTitle("用户协议及隐私协议")
                            .setMessage("我已阅读并同意<font color='#000000'>《用户协议》</font>与<font color='#000000'>《隐私协议》</font>")
                            .setCancelStr("取消")
                            .setOkStr("同意")
                            .setOnOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reqLoginWithAccount(username,password);
                                }
                            });
                    DialogUtils.showTwoButtonDialog(getActivity(),dialogInfo);
                    // Returning here keeps the request from going out before the user agrees.
                    return;
                }

                reqLoginWithAccount(username,password);
            }
        });

        phoneLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 当前支持流量登录
                String mobAppKey = MobHelper.getMobAppKey(getActivity());
                // A non-empty app key goes to the one-tap verify flow, otherwise PhoneLoginDialog
                // opens.
                if(!TextUtils.isEmpty(mobAppKey)){
                    MobHelper.useVerifyForceMobOrLocal(getActivity());
                }else{
                    PhoneLoginDialog.launch(getActivity());
                }
                // dismiss rather than cancel, so the cancel listener below does not report a
                // cancelled login while another login screen takes over.
                dismiss();
            }
        });

        contactKeFuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonUtils.startQQKeFuCRM(getActivity());

            }
        });

        // clear iv 的监听
        clearUsernameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the username also clears the password, through the username text
                // watcher.
                usernameEt.setText("");
            }
        });
        clearPasswordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });

        // 账号输入框 focus change
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text; the icon and
                // underline switch between selected and normal resources looked up by name.
                if (hasFocus) {
                    if (usernameEt.getText().length() > 0) {
                        clearUsernameIv.setVisibility(View.VISIBLE);
                    } else {
                        clearUsernameIv.setVisibility(View.GONE);
                    }
                    // 账号图标变色
                    accountIconIv.setImageResource(RUtils.getDrableId(getContext(), "dy_sdk_account_sel"));
                    // 账号输入框底部线变色
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getContext(), "dy_theme_blue")));

                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                    // 账号图标变色
                    accountIconIv.setImageResource(RUtils.getDrableId(getContext(), "dy_sdk_account_nor"));
                    // 账号输入框底部线变色
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getContext(), "dy_theme_line_grey")));
                }
            }
        });

        // 密码输入框 focus change
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEt.getText().length() > 0) {
                        clearPasswordIv.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordIv.setVisibility(View.GONE);
                    }
                    // 密码图标变色
                    pwdIconIv.setImageResource(RUtils.getDrableId(getContext(), "dy_sdk_password_sel"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));

                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                    // 密码图标变色。
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_password_nor"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        // 账号输入框 text change
        usernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for typing and for every setText, including the clear button and picking a
                // saved account, which is why callers that fill both fields must set the username
                // first. The clear icon follows the same focus-and-text rule as the focus
                // listener.
                if (s != null && s.length() > 0 && usernameEt.hasFocus()) {
                    clearUsernameIv.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                }
                // 账号 listview 隐藏
                listView.setVisibility(View.GONE);
                arrowDownIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_login_arrow_down"));

                // 每次账号改变 就把密码清空
                passwordEt.setText("");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 密码输入框 text change
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same visibility rule as the username watcher; editing the password changes
                // nothing else.
                if (s != null && s.length() > 0 && passwordEt.hasFocus()) {
                    clearPasswordIv.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fires when the dialog is cancelled, not on dismiss(), so only that path tells
        // OpenApiManager the login was cancelled.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                OpenApiManager.getInstance().cancelLoginCallback();
            }
        });

        // 箭头点击
        arrowDownIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                // Toggles the dropdown, and the arrow icon tracks whether it is open.
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_login_arrow_down"));
                } else {
                    // setListViewData must run first because it creates recentAdapter, which is
                    // null until the dropdown is first opened; the adapter then sizes the list
                    // before it is shown.
                    setListViewData();
                    recentAdapter.setListViewHeight(listView);
                    listView.setVisibility(View.VISIBLE);
                    arrowDownIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_login_arrow_up_icon"));
                }
            }
        });


        // 忘记密码
        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery replaces this dialog; dismiss, not cancel, so no cancel
                // callback is sent.
                FindDialog.show(getActivity());
                dismiss();
            }
        });

    }

    /**
     * Creates the adapter over userInfoList on the first call and wires its listener once; later
     * calls only refresh the views. In both cases the current username text is passed to the
     * adapter.
     */
    private void setListViewData() {
        if (recentAdapter == null) {
            recentAdapter = new RecentAccountAdapter(getActivity(), userInfoList, 0);
            listView.setAdapter(recentAdapter);

            recentAdapter.setOnAccountListener(new RecentAccountAdapter.OnAccountListener() {
                @Override
                public void onClickDeleteListener(int position, RecentAccount recentAccount) {
                    // The comparison uses the raw field text, not trimmed. When it matches, both
                    // fields are emptied so the form does not keep a deleted account.
                    if (recentAccount.getUsername().equals(usernameEt.getText().toString())) {
                        usernameEt.setText("");
                        passwordEt.setText("");
                    }
                    // 删除这条历史记录
                    AccountDbHelper.newInstance(getContext()).delete(recentAccount);
                    // The account is removed from both the database and the file, the two sources
                    // initData merges, so it does not return on the next opening.
                    CommonUtils.deleteAccountFromFile(getContext(),recentAccount.getUsername());
                    // userInfoList is the list given to the adapter; the dropdown is closed, and
                    // the arrow stays visible only while entries remain.
                    userInfoList.remove(recentAccount);
                    listView.setVisibility(View.GONE);
                    if (userInfoList.size() > 0) {
                        arrowDownIv.setVisibility(View.VISIBLE);
                    } else {
                        // 没有历史账号啦
                        arrowDownIv.setVisibility(View.GONE);
                    }
                    arrowDownIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_login_arrow_down"));
                }

                @Override
                public void onClickItemListener(int position, RecentAccount recentAccount) {
                    // Username must be set before password: the username text watcher clears the
                    // password on every change, so the reverse order would leave the password
                    // empty.
                    usernameEt.setText(recentAccount.getUsername());
                    passwordEt.setText(recentAccount.getPassword());
                    usernameEt.setSelection(usernameEt.getText().length());
                    passwordEt.setSelection(passwordEt.getText().length());
                    listView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_login_arrow_down"));
                }
            });
        } else {
            recentAdapter.notifyDataSetChanged();
        }

        recentAdapter.setCurrentUserName(usernameEt.getText().toString());
    }

    private void reqLoginWithAccount(final String username, final String password) {

        // Loading stays up until LoginCallbackImpl hides it in onSuccess or onError; the callback
        // gets this dialog so it can dismiss it after a successful login.
        LoadingUtil.showLoading(getContext(), null);
        new DyApi().reqLoginWithAccount(username, password, new LoginCallbackImpl(getActivity(),this));
    }

    public static void show(Activity activity) {
        // Static entry point; LoginWithMobDialog opens this screen through it.
        DialogUtils.showDialogSafely(activity,new AccountLoginDialog(activity));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
