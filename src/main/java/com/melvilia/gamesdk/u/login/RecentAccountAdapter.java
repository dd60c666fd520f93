/*
 * Feeds a ListView with remembered accounts, showing for each the username when type is 0 and the
 * phone number for any other type. The entry equal to the value passed to setCurrentUserName is
 * drawn in blue and the rest in dark grey. Row taps and confirmed delete taps go to the
 * OnAccountListener with the row position and account; with no listener set, both do nothing.
 * setListViewHeight caps the list's height at four rows.
 */
package com.melvilia.gamesdk.u.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.u.entity.RecentAccount;

import java.util.List;

public class RecentAccountAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied: getCount and getItem read it directly, so the caller's
     * list and this adapter stay the same list.
     */
    private List<RecentAccount> userInfoList;
    private Context context;
    private OnAccountListener onAccountListener;

    public interface OnAccountListener {
        void onClickDeleteListener(int position, RecentAccount account);

        void onClickItemListener(int position, RecentAccount account);
    }

    /**
     * 0 shows usernames; any other value shows phone numbers.
     */
    private int type;
    private String currentAccount;

    public RecentAccountAdapter(Context context, List<RecentAccount> userInfoList, int type) {
        this.type = type;
        this.context = context;
        this.userInfoList = userInfoList;
    }

    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public RecentAccount getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the order of the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a view is inflated only when none is passed in. Text, colour and both
        // listeners are set again below, so a reused row never keeps the previous account.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(RUtils.getLayoutId(context, "dy_login_recent_accounts_item"), null);
        }
        TextView userNameTv = convertView.findViewById(RUtils.getId(context, "user_name_tv"));
        ImageView clearIv = convertView.findViewById(RUtils.getId(context, "clear_username_iv"));
        final RecentAccount recentAccount = userInfoList.get(position);
        final String account;
        if(type == 0){
            account =recentAccount.getUsername();
        } else {
            account=recentAccount.getPhoneNum();
        }
        userNameTv.setText(account);
        // The empty check stops a row with no name from matching an empty current account.
        if (!TextUtils.isEmpty(account) && account.equals(currentAccount)) {
            userNameTv.setTextColor(context.getResources().getColor(RUtils.getColorId(context, "dy_theme_blue")));
        } else {
            userNameTv.setTextColor(context.getResources().getColor(RUtils.getColorId(context, "dy_theme_grey_dark")));
        }
        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation first, with an HTML line break before the account. Only
                // the delete button reports to the listener; cancel passes null and does nothing
                // here.
                DialogUtils.showTwoButtonDialog(context, "你确定要删除账号<br/>" + account, "删除", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAccountListener != null) {
                            // Removing the row and refreshing the list are left to the listener.
                            onAccountListener.onClickDeleteListener(position, recentAccount);
                        }
                    }
                }, null);

            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAccountListener != null) {
                    onAccountListener.onClickItemListener(position, recentAccount);
                }
            }
        });

        return convertView;
    }

    public void setCurrentUserName(String currentAccount) {
        this.currentAccount = currentAccount;
    }

    public void setOnAccountListener(OnAccountListener onAccountListener) {
        this.onAccountListener = onAccountListener;
    }

    /**
     * 计算单个子项高度 对ListView高度重新设置
     */
    public void setListViewHeight(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            // Measures row 0 with measure(0, 0), meaning unspecified width and height, and takes
            // its height for every row. If row 0 cannot be built, as with this adapter and an
            // empty list, the catch leaves the height as it was.
            View view = listAdapter.getView(0, null, listView);
            view.measure(0, 0);
            int itemHeight = view.getMeasuredHeight();
            int count = listAdapter.getCount();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Up to four rows the list wraps its content; above four it is fixed at four row
            // heights. For example, 7 rows of 50 px give a 200 px list, and the rest scroll.
            if(count <= 4) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if(count > 4) {
                params.height = itemHeight * 4;
            }
            listView.setLayoutParams(params);
        } catch (Exception ex) { ex.printStackTrace();}
    }
}
