/*
 * Turns byte counts into readable size strings and builds today's and yesterday's dates as
 * yyyy-MM-dd strings, using the device's default calendar and time zone.
 */
package com.melvilia.dyhelper.sdk.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtils {
    public static String formatFileSize(long size) {
        try {
            // The "#.00" pattern always keeps two decimals but drops a zero integer part, so 1536
            // becomes 1536 / 1024.0 = 1.5, giving "1.50KB", while 0 gives ".00B"; negative sizes
            // fall into the byte branch.
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            if (size < 1024)
                return decimalFormat.format((double) size) + "B";
            else if (size < 1048576)
                return decimalFormat.format(size / 1024.0) + "KB";
            else if (size < 1073741824)
                return decimalFormat.format(size / (1024.0 * 1024.0)) + "MB";
            else
                return decimalFormat.format(size / (1024.0 * 1024.0 * 1024.0)) + "GB";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when formatting throws.
        return "未知";
    }

    public static String getTodayDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        return dateFormat.format(now);
    }

    public static String getYesterdayDate(){
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on the first day of a month this
        // gives the last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH,-1);
        Date dBegin = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(dBegin);
    }
}
