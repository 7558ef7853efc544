/*
 * Fills the lookup array once, when the class loads, giving each listed Model constant a case
 * number from 1 to 14. The array is sized by Model.values(), so any constant with no assignment
 * below keeps the default 0.
 */
package ru.dalretra.android.presentation.view.pendingbalancediffinfo;

import ru.dalretra.mobile.domain.model.Model;

// Maps Model ordinals to the case numbers of a switch over Model.
public abstract class ModelSwitchMap {
    public static final int[] $SwitchMap$ru$dalretra$mobile$domain$model$Model;

    static {
        int[] map = new int[Model.values().length];
        map[Model.ACCOUNT.ordinal()] = 1;
        map[Model.BUDGET.ordinal()] = 2;
        map[Model.CHALLENGE.ordinal()] = 3;
        map[Model.COMPANY.ordinal()] = 4;
        map[Model.CONNECTION.ordinal()] = 5;
        map[Model.INSTRUMENT.ordinal()] = 6;
        map[Model.INSTRUMENT_RATE.ordinal()] = 7;
        map[Model.MERCHANT.ordinal()] = 8;
        map[Model.NOTIFICATION.ordinal()] = 9;
        map[Model.REMINDER.ordinal()] = 10;
        map[Model.REMINDER_MARKER.ordinal()] = 11;
        // Entries are keyed by ordinal at run time. For example, the slot at Model.TAG.ordinal()
        // holds 12 wherever TAG sits in the enum.
        map[Model.TAG.ordinal()] = 12;
        map[Model.TRANSACTION.ordinal()] = 13;
        map[Model.USER.ordinal()] = 14;
        $SwitchMap$ru$dalretra$mobile$domain$model$Model = map;
    }
}
