/*
 * Static helper that turns a PlatformDate into the day count of its calendar month, by way of a
 * DateBuilder and MonthPeriod.daysInMonth.
 */
package ru.dalretra.mobile.domain.interactor.prediction;

import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.platform.DateBuilder;
import ru.dalretra.mobile.platform.DateUtilsKt;
import ru.dalretra.mobile.platform.PlatformDate;

/**
 * Общие функции работы с периодами прогноза
 */
public abstract class PredictionPeriodUtils {

    public static final int getMonthIndex(PlatformDate date) {
        return calculateMonthIndex(date);
    }

    // Число дней в месяце, к которому относится дата
    private static final int calculateMonthIndex(PlatformDate date) {
        DateBuilder dateBuilder = DateUtilsKt.toDateBuilder(date);
        MonthPeriod.Companion periodCompanion = MonthPeriod.Companion;
        DateBuilder.Companion fields = DateBuilder.Companion;
        // Year and month are read with the DateBuilder field keys, and one is added to the month
        // field before daysInMonth is called; any change to either month convention must move this
        // offset too.
        return periodCompanion.daysInMonth(dateBuilder.get(fields.getYear()), dateBuilder.get(fields.getMonth()) + 1);
    }
}
