/*
 * Static helper that returns the day count of the month containing a date, computed through a
 * MonthPeriod.
 */
package ru.dalretra.mobile.domain.interactor.prediction.predictionmethods;

import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.period.Period;
import ru.dalretra.mobile.platform.PlatformDate;

public abstract class PredictionMethod {

    public static final int getPeriodLength(PlatformDate date) {
        return computePeriodLength(date);
    }

    // Число дней в месяце, к которому относится дата
    private static final int computePeriodLength(PlatformDate date) {
        Period period = new MonthPeriod(date, 1, 0);
        // The month is passed exactly as the Period returns it, with no +1 offset, unlike
        // PredictionPeriodUtils, which reads a DateBuilder field.
        return MonthPeriod.Companion.daysInMonth(period.getYear(), period.getMonth());
    }
}
