package ru.dalretra.android.suggest;

import java.util.Calendar;
import java.util.Date;

import ru.dalretra.android.support.ZenDate;

/** The week that holds a date, starting on the user's first day of the week. */
public class Week extends Period {
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public Week(Date date) {
        super(dayStart(ZenDate.getFirstDayOfWeek(date)));
    }

    @Override
    public Week periodWithOffset(int offset) {
        Calendar calendar = getStartCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, 7 * offset);
        return new Week(calendar.getTime());
    }

    @Override
    public int offsetFromPeriod(Period other) {
        // Rounded, so an hour of daylight-saving drift does not change the count.
        return (int) Math.round((double) (getStartDate().getTime() - other.getStartDate().getTime()) / WEEK_MILLIS);
    }
}
