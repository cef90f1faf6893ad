/*
 * Static helpers with no state: regex checks for phone and SMS code, fixed-pattern date strings,
 * local-day arithmetic on Calendar, comma joining and parsing, stream copying and closing, plus
 * the package version and APK install. Each call builds what it needs and shares nothing between
 * calls.
 */
package com.velronex.guide.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Input checks, date formatting and small file helpers.
 */
public class ValidatorUtils {

    // 11 位手机号, 以 1 开头
    public static boolean isValidPhone(String phone) {
        // String.matches must fit the whole string, so "+8612345678901" or a trailing space fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    // 6 位数字验证码
    public static boolean isValidCode(String code) {
        // Whole-string match again, so "12345" and "1234567" both fail.
        return code != null && code.matches("\\d{6}");
    }

    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String formatTime(long time) {
        return format("HH:mm:ss", time);
    }

    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    private static String format(String pattern, long time) {
        // SimpleDateFormat is not thread-safe, and building one per call keeps any instance from
        // being shared. Locale.CHINA fixes the format but not the zone; the device's default zone
        // applies. For example, formatTime(0) gives "08:00:00" on a device set to UTC+8.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Midnight, local time, of the day that contains time.
     */
    public static long getDayStart(long time) {
        // Calendar.getInstance uses the device's zone, so the fields zeroed below give local
        // midnight. For example, 10:30 local returns 00:00 of that same day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Compares the year and day-of-year fields of each Calendar in its own zone. Comparing both
     * fields keeps, say, Jan 1 2023 and Jan 1 2024 apart.
     */
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Joins with ',', the separator AppHelper splits stored lists on. null gives "".
     */
    public static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        // No separator is written before the first item. For example, {1,2,3} gives "1,2,3" and an
        // empty array gives "".
        for (int i = 0; values != null && i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }

    public static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        // Items are appended as is, so a null element becomes "null", and an item that holds ','
        // reads back as two items.
        for (int i = 0; values != null && i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }

    public static int[] parseIntArray(String[] values) {
        // Unlike join, a null array throws NullPointerException at values.length.
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // trim allows spaces around items, so " 2" parses as 2. An empty or non-numeric item
            // throws NumberFormatException.
            result[i] = Integer.parseInt(values[i].trim());
        }
        return result;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that fails to close
        }
    }

    public static void writeToFile(InputStream input, File file) throws IOException {
        OutputStream output = new FileOutputStream(file);
        try {
            // Copies in 8 KB chunks until read returns -1. The method consumes input and closes it
            // along with output.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } finally {
            // Close errors are swallowed, so any IOException thrown out comes from opening,
            // reading or writing.
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    /**
     * versionName from the manifest, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data. NameNotFoundException is a checked exception,
            // so it is caught even for the app's own package.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // 交给系统安装器安装
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a Context that is not an Activity, which Android otherwise
        // refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
