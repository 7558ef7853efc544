package ru.dalretra.android.suggest;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.calendar.ForecastSummary;
import app.calendar.ForecastTotals;

/**
 * A period of the calendar (month, week, year or a custom range) that a report groups operations
 * by; equal periods are equal keys, and toString gives the start day as the database stores dates.
 */
public abstract class Period implements Comparable<Period> {
    public final int year;
    public final int month;
    public final int day;

    protected Period(Calendar start) {
        year = start.get(Calendar.YEAR);
        month = start.get(Calendar.MONTH) + 1;
        day = start.get(Calendar.DAY_OF_MONTH);
    }

    protected static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    public Date getStartDate() {
        return getStartCalendar().getTime();
    }

    public abstract Period periodWithOffset(int offset);

    /** Whole periods from other to this one; negative when this period is earlier. */
    public abstract int offsetFromPeriod(Period other);

    /**
     * The period of the given kind that holds date: the filter's week and year classes give a week
     * or a year, every other class a month.
     */
    public static Period getPeriod(Class periodClass, Date date) {
        if (periodClass == Week.class || periodClass == ForecastSummary.class) {
            return new Week(date);
        } else if (periodClass == Year.class || periodClass == ForecastTotals.class) {
            return new Year(date);
        }
        return new Month(date);
    }

    /** The custom range from..to, repeated back and forth, that holds date. */
    public static Period getCustomPeriod(Date from, Date to, Date date) {
        CustomPeriod period = new CustomPeriod(from, to);
        return period.periodWithOffset(period.offsetOfDate(date));
    }

    @Override
    public int compareTo(Period other) {
        return getStartDate().compareTo(other.getStartDate());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        Period other = (Period) o;
        return other.year == year && other.month == month && other.day == day;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
