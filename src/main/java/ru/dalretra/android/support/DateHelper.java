package ru.dalretra.android.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.dalretra.android.R;

/**
 * Dates of the app: days start at local midnight, weeks on Monday; stamps are Unix seconds.
 */
public final class DateHelper {
    private DateHelper() {
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long nowSeconds() {
        return nowMillis() / 1000;
    }

    public static long currentTimestamp() {
        return nowSeconds();
    }

    public static long getCurrentTimestamp() {
        return nowSeconds();
    }

    public static long getTimestamp() {
        return nowSeconds();
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(String pattern, Date date) {
        return formatDate(pattern, date);
    }

    public static String formatCalendar(String pattern, Calendar calendar) {
        return formatDate(pattern, calendar.getTime());
    }

    public static String formatLongDate(Date date) {
        return formatDate("d MMMM yyyy", date);
    }

    /** "Today", "yesterday" or the date in the pattern. */
    public static String formatRelativeDate(Date date, String pattern) {
        long days = daysBetween(date, new Date());
        if (days == 0) return ZenUtils.getString(R.string.today);
        if (days == 1) return ZenUtils.getString(R.string.yesterday);
        return formatDate(pattern, date);
    }

    public static String formatUtcTimestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** The date in the pattern as milliseconds; the text must match it. */
    public static long parseMillis(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    private static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The start of the day that lies offset days after the date's. */
    public static Date getDayStartOffset(Date date, int offset) {
        Calendar calendar = dayStart(date);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    public static Date getDayStart(Date date, int offset) {
        return getDayStartOffset(date, offset);
    }

    /** As getDayStart; with nullable a null date gives null. */
    public static Date getDayStart(Date date, int offset, boolean nullable) {
        return date == null && nullable ? null : getDayStartOffset(date, offset);
    }

    public static Date startOfDay(int offset, Date date) {
        return getDayStartOffset(date, offset);
    }

    public static Date shiftDate(int offset, Date date) {
        return date == null ? null : getDayStartOffset(date, offset);
    }

    public static Date getDayOffsetFromToday(int offset) {
        return getDayStartOffset(new Date(), offset);
    }

    public static Date getDayWithOffset(int offset) {
        return getDayOffsetFromToday(offset);
    }

    public static Date daysFromToday(int offset) {
        return getDayOffsetFromToday(offset);
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addPeriod(Date date, int days) {
        return addDays(date, days);
    }

    /** The date moved by count intervals: day (also when null), week, month or year. */
    public static Date addPeriod(Date date, String interval, int count) {
        if ("week".equals(interval)) return add(date, Calendar.DAY_OF_MONTH, 7 * count);
        if ("month".equals(interval)) return add(date, Calendar.MONTH, count);
        if ("year".equals(interval)) return add(date, Calendar.YEAR, count);
        return add(date, Calendar.DAY_OF_MONTH, count);
    }

    /** A plugin's interval name as the app stores it (day, week, month, year); null for others. */
    public static String normalizePeriod(String interval) {
        if (interval == null) return null;
        String name = interval.trim().toLowerCase(Locale.US);
        if (name.endsWith("s")) name = name.substring(0, name.length() - 1);
        return name.equals("day") || name.equals("week") || name.equals("month") || name.equals("year") ? name : null;
    }

    /** Whole days from the first date's day to the second's; negative when the second is earlier. */
    public static long daysBetween(Date from, Date to) {
        return Math.round((dayStart(to).getTimeInMillis() - dayStart(from).getTimeInMillis()) / 86400000d);
    }

    /** -1, 0 or 1 as the first date's day is before, the same as or after the second's. */
    public static int compareDays(Date first, Date second) {
        return Long.signum(-daysBetween(first, second));
    }

    public static int getDayOfMonth(Date date) {
        return dayStart(date).get(Calendar.DAY_OF_MONTH);
    }

    /** 0 for Monday to 6 for Sunday. */
    public static int getWeekdayIndex(Date date) {
        return (dayStart(date).get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public static Date getMonthStart(Date date) {
        Calendar calendar = dayStart(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date shiftMonthStart(Date date, int months) {
        return addMonths(getMonthStart(date), months);
    }

    public static Date getMonthStartAfter(Date date, int months) {
        return shiftMonthStart(date, months);
    }

    public static Date getBillingMonthStart(Date date) {
        return getMonthStart(date);
    }

    /** The start of the month's last day. */
    public static Date getMonthEnd(Date date) {
        return addDays(shiftMonthStart(date, 1), -1);
    }

    public static Date getWeekStart(Date date) {
        return getDayStartOffset(date, -getWeekdayIndex(date));
    }

    public static Date getWeekStartAfter(Date date, int weeks) {
        return addDays(getWeekStart(date), 7 * weeks);
    }

    /** The start of the week's Sunday. */
    public static Date getWeekEnd(Date date) {
        return addDays(getWeekStart(date), 6);
    }

    public static Date min(Date first, Date second) {
        return first.compareTo(second) <= 0 ? first : second;
    }

    public static Date max(Date first, Date second) {
        return first.compareTo(second) >= 0 ? first : second;
    }
}
