/*
 * Drop-down list of saved one-tap phone numbers, shown under the number text of MobLocalDialog.
 * The constructor copies at most the first three numbers from DyMobApi's history into a MobAdapter
 * inside a popup 200dp wide. Item taps from the adapter are forwarded to the OnAccountListener set
 * on the popup.
 */
package com.melvilia.gamesdk.u.mob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvilia.gamesdk.c.utils.DensityUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.ArrayList;
import java.util.List;

public class MobPop extends PopupWindow {

    private ListView listView;
    private List<String> phoneList = new ArrayList<>();
    private MobAdapter recentAdapter;
    private MobAdapter.OnAccountListener onAccountListener;

    public MobPop(final Context context) {
        // The history is copied into a new list before it is cut. Five saved numbers give the
        // first three; two give both.
        List<String> mobHistoryList = new ArrayList<>();
        mobHistoryList.addAll(DyMobApi.getHistoryPhoneList(context));
        if(mobHistoryList.size() > 3) {
            phoneList.addAll(mobHistoryList.subList(0, 3));
        }else {
            phoneList.addAll(mobHistoryList);
        }
        View rootView = LayoutInflater.from(context).inflate(RUtils.getLayoutId(context, "dy_login_mob_pop"), null);
        //适配器
        recentAdapter = new MobAdapter(context, phoneList);
        listView = rootView.findViewById(RUtils.getId(context, "list_view"));
        listView.setAdapter(recentAdapter);
        //设置弹窗尺寸与内容View
        this.setWidth(DensityUtil.dip2px(200));
        this.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(rootView);
        // The adapter's listener is set once here and reads onAccountListener on each tap, so the
        // outer listener may be set after construction. With no outer listener set, taps are
        // ignored.
        recentAdapter.setOnAccountListener(new MobAdapter.OnAccountListener() {
            @Override
            public void onClickItemListener(int position, String phoneNumber) {
                if(onAccountListener != null) {
                    onAccountListener.onClickItemListener(position, phoneNumber);
                }

            }
        });
    }
    public MobAdapter.OnAccountListener getOnAccountListener() {
        return onAccountListener;
    }
    public void setOnAccountListener(MobAdapter.OnAccountListener onAccountListener) {
        this.onAccountListener = onAccountListener;
    }
}
