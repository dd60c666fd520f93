/*
 * Reads the saved phone history back: getHistory decrypts the comma-joined list from preferences
 * and returns its non-empty entries newest first. verifyState is a process-wide static field with
 * no synchronization, shared by whoever sets or reads it.
 */
package com.melvilia.mobhelper.pro.storage;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.mobhelper.pro.common.MobUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机取号成功过的手机号
 */
public class PhoneHistory {

    /**
     * 号码验证状态：0 未验证，1 本次已取号，2 已上报
     */
    public static int verifyState;

    /**
     * 历史号码，最近取号的在前；没有时为空列表
     */
    public static List<String> getHistory(Context context) {
        List<String> list = new ArrayList<>();
        String deList = StringCipher.decrypt(MobUtils.getString(context, "mob_phone_number_list", ""));
        if (TextUtils.isEmpty(deList)) {
            return list;
        }
        // 保存时按时间顺序追加在后面
        for (String phone : deList.split(",")) {
            if (!TextUtils.isEmpty(phone)) {
                // Inserting at index 0 reverses the stored order, so a stored "a,b,c" gives [c, b,
                // a]; empty pieces such as those from ",," are dropped.
                list.add(0, phone);
            }
        }
        return list;
    }
}
