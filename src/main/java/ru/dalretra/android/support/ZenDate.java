package ru.dalretra.android.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The older screens' date helpers, under the names they call; the days and weeks are DateHelper's.
 * Patterns name their fields between underscores ("_d_ _Mi_ _yyyy_"): _Mi_ is the full month name,
 * _Mj_ the short one; a pattern without underscores is a plain SimpleDateFormat pattern.
 */
public final class ZenDate {
    private ZenDate() {
    }

    public static String format(String pattern, Date date) {
        String plain = pattern.replace("_Mi_", "MMMM").replace("_Mj_", "MMM").replace("_", "");
        return new SimpleDateFormat(plain, Locale.getDefault()).format(date);
    }

    public static String format(String pattern, long millis) {
        return format(pattern, new Date(millis));
    }

    public static String formatReadable(Date date) {
        return format("_d_ _Mi_ _yyyy_", date);
    }

    public static String formatReadable(Date date, String pattern) {
        return format(pattern, date);
    }

    /** The date in the pattern, or null when the text does not match it. */
    public static Date parse(String text, String pattern) {
        try {
            String plain = pattern.replace("_Mi_", "MMMM").replace("_Mj_", "MMM").replace("_", "");
            return new SimpleDateFormat(plain, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long getMillis() {
        return DateHelper.nowMillis();
    }

    public static long getUnixTimestamp() {
        return DateHelper.nowSeconds();
    }

    public static Date getDayWithOffset(int offset) {
        return DateHelper.getDayWithOffset(offset);
    }

    public static Date getDayWithOffset(Date date, int offset) {
        return DateHelper.getDayStart(date, offset);
    }

    public static Date getDayWithOffset(Date date, int offset, boolean nullable) {
        return DateHelper.getDayStart(date, offset, nullable);
    }

    public static long getIntervalInDays(Date from, Date to) {
        return DateHelper.daysBetween(from, to);
    }

    public static long daysBetween(Date from, Date to) {
        return DateHelper.daysBetween(from, to);
    }

    public static int compareDate(Date first, Date second) {
        return DateHelper.compareDays(first, second);
    }

    public static int compareDays(Date first, Date second) {
        return DateHelper.compareDays(first, second);
    }

    public static Date getFirstDayOfWeek(Date date) {
        return DateHelper.getWeekStart(date);
    }

    public static Date getFirstDayOfWeekWithOffset(Date date, int weeks) {
        return DateHelper.getWeekStartAfter(date, weeks);
    }

    public static Date getLastDayOfWeek(Date date) {
        return DateHelper.getWeekEnd(date);
    }

    public static Date getFirstDayOfMonth(Date date) {
        return DateHelper.getMonthStart(date);
    }

    public static Date getFirstDayOfMonthWithOffset(Date date, int months) {
        return DateHelper.shiftMonthStart(date, months);
    }

    public static Date getLastDayOfMonth(Date date) {
        return DateHelper.getMonthEnd(date);
    }

    public static Date getMonthWithOffset(Date date, int months) {
        return DateHelper.addMonths(date, months);
    }

    public static Date addInterval(Date date, String interval, int count) {
        return DateHelper.addPeriod(date, interval, count);
    }

    public static String getInterval(String interval) {
        return DateHelper.normalizePeriod(interval);
    }

    public static Date min(Date first, Date second) {
        return DateHelper.min(first, second);
    }

    public static Date max(Date first, Date second) {
        return DateHelper.max(first, second);
    }

    public static int getDay(Date date) {
        return DateHelper.getDayOfMonth(date);
    }

    public static int getDayCount(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 1 for Monday to 7 for Sunday. */
    public static int getDayOfWeek(Date date) {
        return DateHelper.getWeekdayIndex(date) + 1;
    }

    public static String getDayOfWeekStr(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    public static int getYearDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_YEAR);
    }

    public static int getYearDayCount(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
