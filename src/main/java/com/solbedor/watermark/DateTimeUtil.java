/*
 * Static helpers that convert between Date values, epoch milliseconds and date strings, mostly in
 * the patterns yyyy-MM-dd and yyyy-MM-dd HH:mm:ss, plus a few Chinese-labelled outputs. Each
 * method builds its own SimpleDateFormat, so no formatter is shared between calls. Formatters use
 * the device's default locale, except when parsing GMT strings. Parsing helpers report failure by
 * returning null, an empty string or the input, depending on the method.
 */
package com.solbedor.watermark;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    /**
     * Default patterns used by most methods below.
     */
    private static String DEFAULT_DATE = "yyyy-MM-dd";
    private static String DEFAULT_DATETIME = "yyyy-MM-dd HH:mm:ss";

    public static String getDateTimeString(Date dt, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(dt);
    }

    public static String getDateTimeString(Date dt) {
        return getDateTimeString(dt, DEFAULT_DATETIME);
    }

    public static String getDateString(Date dt) {
        return getDateTimeString(dt, DEFAULT_DATE);
    }

    /**
     * 字符串转日期时间
     *
     * @param sDate:年月日时分秒
     * @return 日期
     */
    public static Date parseDateTime(String sDate, String format) {
        SimpleDateFormat simpledateformat;
        // Strings containing GMT are parsed with Locale.US, so English month and day names in them
        // parse regardless of the device locale. Any parse failure yields null instead of an
        // exception.
        if (sDate.toUpperCase().contains("GMT")) {
            simpledateformat = new SimpleDateFormat(format, Locale.US);
        } else {
            simpledateformat = new SimpleDateFormat(format, Locale.getDefault());
        }
        try {
            return simpledateformat.parse(sDate);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * 字符串转日期时间
     *
     * @param sDate:年月日时分秒
     * @return 日期
     */
    public static Date parseDateTime(String sDate) {
        return parseDateTime(sDate, DEFAULT_DATETIME);
    }

    //将字符串转为时间日期：
    public static Date stringToDateTime(String datetime) {
        return parseDateTime(datetime);
    }

    /**
     * 日期时间转字符串
     *
     * @param value 日期时间值
     * @return 字符串
     */
    public static String dateTimeToString(Object value) {
        // Returns null for a null value. A non-null value must be something SimpleDateFormat can
        // format, such as a Date or a Number.
        if (value != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(DEFAULT_DATETIME, Locale.getDefault());
            return simpledateformat.format(value);
        } else {
            return null;
        }
    }

    /**
     * 日期时间转字符串
     *
     * @param value 日期时间值
     * @return 字符串
     */
    public static String dateTimeToYMD(Object value) {
        if (value != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(DEFAULT_DATETIME, Locale.getDefault());
            // Formats the full date-time, then keeps the first 10 characters (the yyyy-MM-dd part)
            // and removes hyphens, giving yyyyMMdd.
            return simpledateformat.format(value).substring(0, 10).replace("-", "");
        } else {
            return null;
        }
    }

    //把时间字符串变为常规日期字符串
    public static String getDatetimeStr(String localtime) {
        // Returns an empty string for null or empty input and for input that does not parse as
        // yyyy-MM-dd HH:mm:ss. Otherwise only the date part is kept.
        String datatime = "";
        if (!TextUtils.isEmpty(localtime)) {
            Date date = DateTimeUtil.stringToDateTime(localtime);
            SimpleDateFormat simpledateformat = new SimpleDateFormat(DEFAULT_DATE, Locale.getDefault());
            datatime = date == null ? "" : simpledateformat.format(date);
        }
        return datatime;
    }

    //把日期变为常规日期字符串(默认yyyy-MM-dd)
    public static String getDefaultDate(Date date) {
        String dateDefault = "";
        if (date != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(DEFAULT_DATE, Locale.getDefault());
            dateDefault = simpledateformat.format(date);
        }
        return dateDefault;
    }


    //yyyy-MM-dd → yyyy-MM-dd HH:mm:ss
    public static String formatYYYYMMDD2YYYYMMDDHHMMSS(String yyyyMMdd) {
        // Returns an empty string when the input is empty or fails to parse; a valid date becomes
        // that day at 00:00:00.
        String string = "";
        if (!TextUtils.isEmpty(yyyyMMdd)) {
            SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE, Locale.getDefault());
            Date date = null;
            try {
                date = format.parse(yyyyMMdd);
            } catch (ParseException e) {
                e.printStackTrace();
                return string;
            }
            SimpleDateFormat simpledateformat = new SimpleDateFormat(DEFAULT_DATETIME, Locale.getDefault());
            string = simpledateformat.format(date);
        }
        return string;
    }

    /**
     * 传入格式yyyy-MM-dd 返回如 MMdd
     */
    public static String getDateNoYear(String timePramar) {
        if (!TextUtils.isEmpty(timePramar)) {
            SimpleDateFormat myFmt = new SimpleDateFormat("MMdd", Locale.getDefault());
            try {
                // On a parse failure the exception is swallowed and the original string is
                // returned unchanged.
                timePramar = myFmt.format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(timePramar));
            } catch (ParseException e) {
            }
        }
        return timePramar;
    }

    //把时间字符串变为常规日期字符串(带汉字的)
    public static String getChinaDatetimeStr(String localtime) {
        String datatime = "";
        if (!TextUtils.isEmpty(localtime)) {
            // Parses as yyyy-MM-dd HH:mm:ss and reformats with the year, month and day characters;
            // unparsable input gives an empty string.
            Date date = DateTimeUtil.stringToDateTime(localtime);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            datatime = date == null ? "" : simpledateformat.format(date);
        }
        return datatime;
    }

    /*获得yyyy-MM-dd转MM-dd 形式*/
    public static String getMonthDayFormat(String time) {
        if (TextUtils.isEmpty(time)) return time;
        // Anything after the first space is dropped before parsing. On a parse failure the method
        // returns that trimmed date part, not the original input.
        time = time.split(" ")[0];//加此行代码后 yyyy-mm-dd hh:mm:ss，可以变成yyyy-mm-dd
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sf2 = new SimpleDateFormat("MM-dd", Locale.getDefault());
        try {
            Date date = sf.parse(time);
            time = sf2.format(date);
        } catch (ParseException e) {
        }
        return time;
    }

    public static String getTimeStrFormSMins(Double totalSecond) {
        String result;
        // Uses integer parts of the value. For 135.0, 135 % 60 = 15 and 135 / 60 = 2, giving
        // 2小时15分. Below 60, such as 45.0, only the form 45分钟 is returned.
        result = (int) (totalSecond % 60) + "分钟";
        if (totalSecond >= 60) {
            result = (int) (totalSecond / 60) + "小时" +
                    (int) (totalSecond % 60) + "分";
        }
        return result;
    }

    public static String getCurrentTimeWithoutYear() {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
        return simpledateformat.format(new Date());
    }

    /**
     * Treats the value as epoch milliseconds and formats it in the default time zone as yyyy-MM-dd
     * HH:mm:ss.
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATETIME, Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    public static String formatDateTimeWithoutYear(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    public static String getWeekOfDate(String dateString) {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = myFmt.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // starting at 周日. An unparsable date returns an empty string.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) w = 0;
        return weekDays[w];
    }

}
