package com.zallavia.client.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalvabex.client.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers the screens share: money arithmetic and number formatting, dates and weekdays,
 * dp to px, text clean-up, version info, bitmaps, and handing a link to the mail, SMS or share apps.
 * Money is computed with BigDecimal over the decimal form of each double, so 0.1 + 0.2 gives 0.3.
 * Numbers are shown without grouping and with a dot, whatever the device locale.
 */
public class CommonHelper {

    private static final String TAG = "MSG";
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    // ---- logging

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    // ---- arithmetic

    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double addDouble(double a, double b) {
        return add(a, b);
    }

    public static String subtractAmount(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).toPlainString();
    }

    public static String subtractToString(double a, double b) {
        return subtractAmount(a, b);
    }

    public static Double subtractBoxed(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    /**
     * Works on the floats' decimal forms, so 120.0f - 5.1f gives "114.9" and not 114.9000015.
     */
    public static String subtractFloatToString(float a, float b) {
        return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b))).toPlainString();
    }

    /**
     * The product as a plain decimal string; it keeps a fraction part ("760.00" for 380.0 x 2.0),
     * which trimTrailingZeros or formatDecimalString then shortens.
     */
    public static String multiplyToString(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).toPlainString();
    }

    public static String multiply(double price, int count) {
        return multiplyToString(price, count);
    }

    public static Double multiply(double a, double b) {
        return multiplyDouble(a, b);
    }

    public static Double multiplyDouble(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    public static String multiplyAmount(double a, double b) {
        return multiplyToString(a, b);
    }

    /**
     * a / b rounded half up to scale decimals.
     */
    public static double divideWithScale(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static int parseInteger(String text) {
        return Utils.getInteger(text);
    }

    // ---- number formatting

    private static DecimalFormat decimalFormat(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    /**
     * At most two decimals, without trailing zeros: 99.5 gives "99.5", 100.0 gives "100".
     */
    public static String formatDecimal(double value) {
        return decimalFormat("0.##").format(value);
    }

    public static String formatDouble(Double value) {
        return formatDecimal(value);
    }

    public static String formatPrice(double value) {
        return formatDecimal(value);
    }

    public static String formatFloatValue(float value) {
        return decimalFormat("0.##").format(new BigDecimal(Float.toString(value)));
    }

    /**
     * Always two decimals: 99.899994f gives "99.90", 0.5f gives "0.50".
     */
    public static String formatFloat(Float value) {
        return decimalFormat("0.00").format(new BigDecimal(Float.toString(value)));
    }

    /**
     * A number given as text, with at most two decimals and no trailing zeros: "380.00" gives
     * "380", "8.5" gives "8.5". Text that is no number is returned as it is.
     */
    public static String formatDecimalString(String number) {
        if (number == null) {
            return null;
        }
        try {
            return decimalFormat("0.##").format(new BigDecimal(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Drops the zeros after the decimal point, then the point if nothing is left after it:
     * "280.50" gives "280.5", "¥11.00" gives "¥11". Text without a point is returned as it is.
     */
    public static String trimTrailingZeros(String number) {
        if (number == null || number.indexOf('.') < 0) {
            return number;
        }
        int end = number.length();
        while (end > 0 && number.charAt(end - 1) == '0') {
            end--;
        }
        if (end > 0 && number.charAt(end - 1) == '.') {
            end--;
        }
        return number.substring(0, end);
    }

    /**
     * Counts from 10000 up in 万, rounded to a whole number: "25300" gives "3万". Smaller or
     * non-numeric values are returned as they are.
     */
    public static String formatWanNoDecimal(String count) {
        return formatWan(count, "0", RoundingMode.HALF_UP);
    }

    /**
     * Counts from 10000 up in 万 with one decimal: "25300" gives "2.5万".
     */
    public static String formatWanOneDecimal(String count) {
        return formatWan(count, "0.#", RoundingMode.HALF_UP);
    }

    /**
     * Values from 10000 up in 万, cut (not rounded) to one decimal: "19990" gives "1.9万".
     */
    public static String formatWanTruncated(String value) {
        return formatWan(value, "0.#", RoundingMode.DOWN);
    }

    private static String formatWan(String value, String pattern, RoundingMode mode) {
        BigDecimal number;
        try {
            number = new BigDecimal(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return value;
        }
        BigDecimal tenThousand = BigDecimal.valueOf(10000);
        if (number.compareTo(tenThousand) < 0) {
            return value;
        }
        DecimalFormat format = decimalFormat(pattern);
        format.setRoundingMode(mode);
        return format.format(number.divide(tenThousand)) + "万";
    }

    // ---- dates

    private static SimpleDateFormat dateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * A time in seconds since 1970, as text, in the given pattern ("yyyy-MM-dd HH:mm" when the
     * pattern is null). Text that is no number is returned as it is.
     */
    public static String formatTimestamp(String seconds, String pattern) {
        try {
            long value = Long.parseLong(seconds.trim());
            return dateFormat(pattern != null ? pattern : "yyyy-MM-dd HH:mm").format(new Date(value * 1000L));
        } catch (NumberFormatException | NullPointerException e) {
            return seconds;
        }
    }

    /**
     * Seconds since 1970 as "yyyy-MM-dd HH:mm:ss"; an empty string for null or non-numeric text.
     */
    public static String formatSecondsTimestamp(String seconds) {
        try {
            return dateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds.trim()) * 1000L));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Milliseconds since 1970 as "yyyy-MM-dd HH:mm:ss"; an empty string for non-numeric text.
     */
    public static String formatMillisTimestamp(String millis) {
        try {
            return dateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /**
     * The seconds since 1970, as text, of a date written in the given pattern; "0" if it does
     * not parse.
     */
    public static String dateStringToTimestamp(String date, String pattern) {
        try {
            return String.valueOf(dateFormat(pattern).parse(date).getTime() / 1000L);
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }

    /**
     * A "yyyy-MM-dd..." date as a Date at midnight; null if it does not parse.
     */
    public static Date parseDay(String day) {
        try {
            return dateFormat("yyyy-MM-dd").parse(day);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * "周一" … "周日"; today's weekday for a null date.
     */
    public static String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The weekday ("周一" …) of text that starts with a "yyyy-MM-dd" date, such as
     * "2024-05-03-19:30"; anything after the date is ignored.
     */
    public static String getWeekdayOfDateString(String date) {
        return Utils.getTimeFormat(date);
    }

    /**
     * Whether a "yyyy-MM-dd..." time falls on today.
     */
    public static boolean isToday(String time) {
        return isDaysFromToday(time, 0);
    }

    /**
     * Whether a "yyyy-MM-dd..." time falls on tomorrow.
     */
    public static boolean isTomorrow(String time) {
        return isDaysFromToday(time, 1);
    }

    private static boolean isDaysFromToday(String time, int days) {
        Date date = parseDay(time);
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return dateFormat("yyyy-MM-dd").format(day.getTime()).equals(dateFormat("yyyy-MM-dd").format(date));
    }

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time was: "刚刚", "5分钟前", "3小时前", "2天前", and
     * the date itself from 30 days on or for a time ahead of now. Text that does not parse is
     * returned as it is.
     */
    public static String getRelativeTime(String time) {
        Date date;
        try {
            date = dateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000L;
        if (minutes < 0 || minutes >= 30L * 24 * 60) {
            return dateFormat("yyyy-MM-dd").format(date);
        }
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        }
        return (minutes / (24 * 60)) + "天前";
    }

    // ---- text

    /**
     * Turns full-width characters (U+FF01–U+FF5E and the ideographic space) into their ASCII
     * forms, so mixed text wraps evenly: "ＡＢＣ（１）" gives "ABC(1)".
     */
    public static String toHalfWidth(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /**
     * Replaces the wide brackets 【】 with [] and drops 『』: "【北京站】『演唱会』" gives
     * "[北京站]演唱会".
     */
    public static String stripBrackets(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('【', '[').replace('】', ']').replace("『", "").replace("』", "");
    }

    public static String toUpperText(String text) {
        return Utils.getUpperWord(text);
    }

    /**
     * The width of text in half-width cells: an ASCII character counts 1, any other 2, so
     * "张三" gives 4 and "Tom" 3.
     */
    public static int getDisplayWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return width;
    }

    // ---- screen and views

    public static int dpToPx(Context context, float dp) {
        return Utils.dp2px(context, dp);
    }

    public static float getDimensionSize(Context context, int dimenId) {
        return context.getResources().getDimension(dimenId);
    }

    /**
     * Sets the view's size in dp; a true flag makes that side match its parent instead.
     */
    public static void setViewSize(int widthDp, int heightDp, RelativeLayout view, Context context,
                                   boolean matchWidth, boolean matchHeight) {
        Utils.fixScreen(widthDp, heightDp, view, context, matchWidth, matchHeight);
    }

    /**
     * A click on the button closes the activity.
     */
    public static void bindFinishOnClick(Activity activity, ImageButton button) {
        Utils.backButton(activity, button);
    }

    // ---- app version

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static Integer getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- bitmaps

    /**
     * Decodes the image file scaled down to about 480x800.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        return BitmapHelper.decodeScaledFile(path);
    }

    /**
     * Writes the bitmap over the file as a JPEG of quality 80. Nothing is written for a null
     * bitmap (a file that did not decode).
     */
    public static void saveCompressedBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.w(TAG, "saveCompressedBitmap", e);
        }
    }

    // ---- handing a link to other apps

    /**
     * Opens a mail app with the subject filled in and the text and link in the body.
     */
    public static void sendEmail(String subject, String url, String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        startOrToast(context, intent, "没有可用的邮件应用");
    }

    /**
     * Opens the SMS app with the title and link as the message.
     */
    public static void sendSms(String url, String title, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", title + " " + url);
        startOrToast(context, intent, "没有可用的短信应用");
    }

    /**
     * Offers the text and link to any app that takes shared text, in a chooser titled
     * chooserTitle.
     */
    public static void shareText(String chooserTitle, String text, String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        startOrToast(context, Intent.createChooser(intent, chooserTitle), "没有可用的分享应用");
    }

    private static void startOrToast(Context context, Intent intent, String noAppMessage) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showShortToast(context, noAppMessage);
        }
    }
}
