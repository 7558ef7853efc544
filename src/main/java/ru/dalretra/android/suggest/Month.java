package ru.dalretra.android.suggest;

import java.util.Calendar;
import java.util.Date;

/** The calendar month that holds a date. */
public class Month extends Period {

    public Month(Date date) {
        super(firstDay(date));
    }

    private static Calendar firstDay(Date date) {
        Calendar calendar = dayStart(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    @Override
    public Month periodWithOffset(int offset) {
        Calendar calendar = getStartCalendar();
        calendar.add(Calendar.MONTH, offset);
        return new Month(calendar.getTime());
    }

    @Override
    public int offsetFromPeriod(Period other) {
        return (year - other.year) * 12 + (month - other.month);
    }
}
