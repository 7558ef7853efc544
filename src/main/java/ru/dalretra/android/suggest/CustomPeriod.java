package ru.dalretra.android.suggest;

import java.util.Calendar;
import java.util.Date;

/** A range of whole days from a start day to an end day inclusive; offsets move by its length. */
public class CustomPeriod extends Period {
    private final int lengthInDays;

    public CustomPeriod(Date from, Date to) {
        this(dayStart(from), Math.max(1, daysBetween(dayStart(from), dayStart(to)) + 1));
    }

    private CustomPeriod(Calendar start, int lengthInDays) {
        super(start);
        this.lengthInDays = lengthInDays;
    }

    private static int daysBetween(Calendar from, Calendar to) {
        return (int) Math.round((double) (to.getTimeInMillis() - from.getTimeInMillis()) / (24 * 60 * 60 * 1000));
    }

    int offsetOfDate(Date date) {
        return (int) Math.floor((double) daysBetween(getStartCalendar(), dayStart(date)) / lengthInDays);
    }

    @Override
    public CustomPeriod periodWithOffset(int offset) {
        Calendar calendar = getStartCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, lengthInDays * offset);
        return new CustomPeriod(calendar, lengthInDays);
    }

    @Override
    public int offsetFromPeriod(Period other) {
        return (int) Math.floor((double) daysBetween(other.getStartCalendar(), getStartCalendar()) / lengthInDays);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((CustomPeriod) o).lengthInDays == lengthInDays;
    }
}
