package com.solbedor.watermark;

import java.util.Date;

public class DataUtil {
    /**
     * The weekday of a date as 周日..周六.
     */
    public static String getWeekOfDate(Date date) {
        return DateTimeUtil.getWeekOfDate(DateTimeUtil.getDateString(date));
    }
}
