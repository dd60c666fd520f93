/*
 * Backs a list widget with a caller-owned list of phone numbers: getCount caps the rows at three,
 * getView shows each number as formatted by CommonUtils.getPhoneNumWith4Star, and a row tap is
 * passed to the optional OnAccountListener with its position and full, unformatted number.
 */
package com.melvilia.gamesdk.u.mob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.RUtils;

import java.util.List;

/**
 * 本机号码历史列表（最多显示 3 个）
 */
public class MobAdapter extends BaseAdapter {

    /**
     * With five numbers getCount gives min(5, 3) = 3, so positions 3 and 4 are never asked for by
     * the widget.
     */
    private static final int MAX_COUNT = 3;

    private List<String> phoneList;
    private Context context;
    private OnAccountListener onAccountListener;

    public interface OnAccountListener {
        void onClickItemListener(int position, String phoneNumber);
    }

    /**
     * Stores the caller's list itself rather than a copy; a null list makes getCount throw on
     * size().
     */
    public MobAdapter(Context context, List<String> phoneList) {
        this.context = context;
        this.phoneList = phoneList;
    }

    @Override
    public int getCount() {
        return Math.min(phoneList.size(), MAX_COUNT);
    }

    @Override
    public String getItem(int position) {
        // Not capped like getCount: position 3 of a five-item list still returns its fourth
        // number.
        return phoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(RUtils.getLayoutId(context, "dy_mob_phone_item"), null);
        }
        TextView phoneTv = convertView.findViewById(RUtils.getId(context, "mob_phone_tv"));
        final String phone = phoneList.get(position);
        phoneTv.setText(CommonUtils.getPhoneNumWith4Star(phone));
        // A new listener is set on every bind so a recycled row reports its current position and
        // number, not those of the row it was first built for. The listener field is read at click
        // time, so setOnAccountListener may be called after the list is shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAccountListener != null) {
                    onAccountListener.onClickItemListener(position, phone);
                }
            }
        });
        return convertView;
    }

    public void setOnAccountListener(OnAccountListener onAccountListener) {
        this.onAccountListener = onAccountListener;
    }
}
