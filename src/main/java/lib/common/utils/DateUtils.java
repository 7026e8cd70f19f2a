/*
 * Parses and formats date text with SimpleDateFormat in the China locale, and measures the whole
 * minutes between two date texts. getDuration and getDurationWithUnit both rely on minutesBetween.
 * It returns null for text that can't be parsed or an end before the start, and they pass that
 * null on.
 */
package lib.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期解析, 格式化与时长计算.
 */
public class DateUtils {

    /**
     * @return the date, or null when the text is empty or does not match the pattern
     */
    public static Date parse(String text, String pattern) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            // SimpleDateFormat.parse(String) reads from the start of the text and ignores anything
            // after a match. A ParseException is thrown only when the start does not match.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the formatted date, or "" for a null date
     */
    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 转换日期文本的格式, 如 ("2024-03-01 10:00", "yyyy-MM-dd HH:mm", "MM-dd HH:mm") → "03-01 10:00".
     * 无法解析时返回 "".
     */
    public static String reformat(String text, String fromPattern, String toPattern) {
        return format(parse(text, fromPattern), toPattern);
    }

    /**
     * 两个时间之间的时长, 如 "1天2小时30分钟"; 无法解析或结束早于开始时返回 null.
     */
    public static String getDuration(String start, String end, String pattern) {
        Long minutes = minutesBetween(start, end, pattern);
        if (minutes == null) {
            return null;
        }
        // Example: 1590 minutes gives day 1, hour 26 % 24 = 2 and minute 30, which builds
        // "1天2小时30分钟".
        long day = minutes / (24 * 60);
        long hour = minutes / 60 % 24;
        long minute = minutes % 60;
        StringBuilder builder = new StringBuilder();
        if (day > 0) builder.append(day).append("天");
        if (hour > 0) builder.append(hour).append("小时");
        // Zero-valued parts are left out, but equal start and end still give "0分钟" because the
        // builder would otherwise be empty.
        if (minute > 0 || builder.length() == 0) builder.append(minute).append("分钟");
        return builder.toString();
    }

    /**
     * 以给定单位表示的时长: "D" 为天数 (不足一天按一天计, 如 "2天"), 其他单位同 {@link #getDuration}.
     */
    public static String getDurationWithUnit(String start, String end, String pattern, String unit) {
        if ("D".equals(unit)) {
            Long minutes = minutesBetween(start, end, pattern);
            // This rounds the day count up: 1441 minutes gives (1441 + 1439) / 1440 = 2 days, 1440
            // gives 1 and 0 gives "0天".
            return minutes == null ? null : (minutes + 24 * 60 - 1) / (24 * 60) + "天";
        }
        return getDuration(start, end, pattern);
    }

    private static Long minutesBetween(String start, String end, String pattern) {
        Date startDate = parse(start, pattern);
        Date endDate = parse(end, pattern);
        if (startDate == null || endDate == null || endDate.before(startDate)) {
            return null;
        }
        // Integer division drops leftover seconds, so 90 seconds counts as 1 minute.
        return (endDate.getTime() - startDate.getTime()) / (60 * 1000);
    }
}
