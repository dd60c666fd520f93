package com.melvilia.dyhelper.sdk.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtils {
    public static String formatFileSize(long size) {
        try {
            DecimalFormat sb = new DecimalFormat("#.00");
            if (size < 1024)
                return sb.format((double) size) + "B";
            else if (size < 1048576)
                return sb.format((double) size / 1024.0) + "KB";
            else if (size < 1073741824)
                return sb.format((double) size / (1024.0 * 1024.0)) + "MB";
            else
                return sb.format((double) size / (1024.0 * 1024.0 * 1024.0)) + "GB";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未知";
    }

    public static String getTodayDate(){
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String dataDate = simpleDate.format(now);
        return dataDate;
    }

    public static String getYesterdayDate(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH,-1);
        Date dBegin = cal.getTime();
        SimpleDateFormat Format1 = new SimpleDateFormat("yyyy-MM-dd");
        String beginDate = Format1.format(dBegin);
        return beginDate;
    }
}
