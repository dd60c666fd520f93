/*
 * Shows a list of accounts fetched from the server, with account name, phone, last login time and
 * game name on each row. BaseDialog inflates the layout named by getLayout. initView finds the
 * back button and the list, initData attaches the adapter and starts the request, and initListener
 * wires the back button. The request callback refills accountList, the one list the adapter reads,
 * and then tells the adapter to redraw.
 */
package com.melvilia.gamesdk.user.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindAccountDialog  extends BaseDialog {

    public FindAccountDialog(Activity context) {
        super(context);
    }

    private ListView listView;
    private AccountAdapter accountAdapter;
    /**
     * Shared by the request callback, which replaces its contents, and AccountAdapter, which reads
     * it for count, items and rows; it starts empty, so the list shows no rows until a successful
     * response arrives.
     */
    private List<AccountInfo> accountList = new ArrayList<>();
    private ImageView backIv;

    @Override
    public String getLayout() {
        return "dy_find_account_dialog";
    }

    @Override
    public void initView() {
        super.initView();
        backIv = findViewById("back_iv");
        listView = findViewById("list_view");
    }

    @Override
    public void initData() {
        super.initData();
        accountAdapter = new AccountAdapter();
        listView.setAdapter(accountAdapter);
        // Runs after the adapter is set, so the response can call notifyDataSetChanged on an
        // adapter that already exists.
        getLastAccountList();
    }

    @Override
    public void initListener() {
        super.initListener();
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog and opens the account login dialog in its place.
                dismiss();
                AccountLoginDialog.show(getActivity());
            }
        });
    }

    public void getLastAccountList() {
        new DyApi().getLastLoginAccountList(getApplicationContext(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JSONUtils.isResponseOK(result)){
                    JSONArray jsonArray = JSONUtils.formatJSONArray(result);
                    // Cleared before refilling so that a repeated call replaces the rows instead
                    // of appending duplicates.
                    accountList.clear();
                    for (int i = 0; i < jsonArray.length() ; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        AccountInfo accountInfo = new AccountInfo();
                        // optString yields an empty string when a key is missing, so an absent
                        // field shows as blank text on its row.
                        accountInfo.accountName = object.optString("account");
                        accountInfo.phone = object.optString("mobile");
                        accountInfo.loginTime = object.optString("last_login");
                        accountInfo.gameName = object.optString("game_name");
                        accountList.add(accountInfo);
                    }
                    accountAdapter.notifyDataSetChanged();
                }else{
                    // On a response that is not OK, the list keeps its old rows and the server
                    // message with its code is shown as a toast.
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex);
            }
        });
    }

    class AccountAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since AccountInfo entries are given no id of their
            // own here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A new row is inflated only when no recycled view is passed in; a reused row is
                // refilled below with the data for the new position.
                view = LayoutInflater.from(getApplicationContext()).inflate(RUtils.getLayoutId(getApplicationContext(), "dy_find_account_list_item"), null);
            }
            TextView accountTv = view.findViewById(RUtils.getId(getApplicationContext(), "dy_sdk_account_tv"));
            TextView phoneTv = view.findViewById(RUtils.getId(getApplicationContext(), "dy_sdk_phone_tv"));
            TextView loginTimeTv = view.findViewById(RUtils.getId(getApplicationContext(), "dy_login_time_tv"));
            TextView gameNameTv = view.findViewById(RUtils.getId(getApplicationContext(), "dy_game_name_tv"));
            AccountInfo accountInfo = accountList.get(position);
            accountTv.setText(accountInfo.accountName);
            phoneTv.setText(accountInfo.phone);
            loginTimeTv.setText(accountInfo.loginTime);
            gameNameTv.setText(accountInfo.gameName);
            return view;
        }
    }

    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity, new FindAccountDialog(activity));
    }
}
