package ru.dalretra.android.suggest;

import java.util.Calendar;
import java.util.Date;

/** The calendar year that holds a date. */
public class Year extends Period {

    public Year(Date date) {
        super(firstDay(date));
    }

    private static Calendar firstDay(Date date) {
        Calendar calendar = dayStart(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar;
    }

    @Override
    public Year periodWithOffset(int offset) {
        Calendar calendar = getStartCalendar();
        calendar.add(Calendar.YEAR, offset);
        return new Year(calendar.getTime());
    }

    @Override
    public int offsetFromPeriod(Period other) {
        return year - other.year;
    }
}
