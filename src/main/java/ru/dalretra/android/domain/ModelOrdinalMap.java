/*
 * Builds a lookup from each Model constant's ordinal to a fixed case number from 1 to 14, computed
 * once when the class loads and read through the public static array.
 */
package ru.dalretra.android.domain;

import ru.dalretra.mobile.domain.model.Model;

abstract public class ModelOrdinalMap {
    // Maps each Model ordinal to its case index in switch statements over Model
    public static final int[] $SwitchMap$ru$dalretra$mobile$domain$model$Model;

    static {
        // Sized from Model.values(), so a constant absent from the list below keeps the default 0,
        // which matches none of the case numbers.
        int[] ordinals = new int[Model.values().length];
        ordinals[Model.ACCOUNT.ordinal()] = 1;
        ordinals[Model.BUDGET.ordinal()] = 2;
        ordinals[Model.CHALLENGE.ordinal()] = 3;
        ordinals[Model.COMPANY.ordinal()] = 4;
        ordinals[Model.CONNECTION.ordinal()] = 5;
        ordinals[Model.INSTRUMENT.ordinal()] = 6;
        ordinals[Model.INSTRUMENT_RATE.ordinal()] = 7;
        ordinals[Model.MERCHANT.ordinal()] = 8;
        ordinals[Model.NOTIFICATION.ordinal()] = 9;
        ordinals[Model.REMINDER.ordinal()] = 10;
        ordinals[Model.REMINDER_MARKER.ordinal()] = 11;
        ordinals[Model.TAG.ordinal()] = 12;
        ordinals[Model.TRANSACTION.ordinal()] = 13;
        ordinals[Model.USER.ordinal()] = 14;
        $SwitchMap$ru$dalretra$mobile$domain$model$Model = ordinals;
    }
}
