package app.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * A calendar month of a year (month 1 to 12), ordered in time; equal months are equal keys.
 */
public final class YearMonth implements Comparable<YearMonth> {
    public final int year;
    public final int month;

    private YearMonth(int index) {
        this.year = Math.floorDiv(index, 12);
        this.month = Math.floorMod(index, 12) + 1;
    }

    public YearMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
    }

    private int index() {
        return year * 12 + month - 1;
    }

    /** The first day of this month, at midnight. */
    public Date toDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getTime();
    }

    /** Months since year 0, so consecutive months have consecutive indexes. */
    public int monthIndex() {
        return index();
    }

    public YearMonth shift(int months) {
        return new YearMonth(index() + months);
    }

    /** Months from other to this one; negative when this month is earlier. */
    public int monthsSince(YearMonth other) {
        return index() - other.index();
    }

    public int monthsFrom(YearMonth other) {
        return monthsSince(other);
    }

    public int compareMonth(YearMonth other) {
        return Integer.compare(index(), other.index());
    }

    @Override
    public int compareTo(YearMonth other) {
        return compareMonth(other);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof YearMonth && ((YearMonth) other).index() == index();
    }

    /** The first day of this month as the tables store dates, e.g. 2025-03-01. */
    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%04d-%02d-01", year, month);
    }

    @Override
    public int hashCode() {
        return index();
    }
}
