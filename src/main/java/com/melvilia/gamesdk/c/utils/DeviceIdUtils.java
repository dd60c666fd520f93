/*
 * Builds device identifiers: ANDROID_ID when readable, else a UUID derived from build properties,
 * optionally followed by the hardware serial.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识工具类
 */
public class DeviceIdUtils {

    /**
     * 设备唯一标识：ANDROID_ID，取不到时由设备信息生成的固定 UUID
     */
    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = getAndroidId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String info = Build.BRAND + Build.MODEL + Build.DEVICE + Build.FINGERPRINT;
        // A name-based UUID is deterministic, so the same brand, model, device and fingerprint
        // always yield the same id.
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }

    /**
     * 设备标识集合：设备唯一标识和序列号（可取到时），逗号分隔
     */
    public static String getDeviceIds(Context context) {
        String deviceIds = getDeviceId(context);
        String serial = getSerial();
        // The serial is appended only when it is known, giving "id,serial"; otherwise the result
        // is just the id.
        if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
            deviceIds += "," + serial;
        }
        return deviceIds;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备序列号，无权限时为 "unknown"
     */
    public static String getSerial() {
        String serial = Build.UNKNOWN;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later this throws SecurityException without the needed
                // permission, which leaves "unknown".
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }
}
