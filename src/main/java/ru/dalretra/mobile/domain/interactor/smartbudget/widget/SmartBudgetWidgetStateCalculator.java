/*
 * Picks a widget state from the budget period and the signs of three Decimal amounts, so only
 * signum matters and magnitudes never do. Branches are tested top to bottom and the first match
 * wins, so reordering overlapping conditions changes results.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.widget;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod;
import ru.dalretra.mobile.platform.Decimal;

/**
 * Определяет состояние виджета бюджета
 */
public abstract class SmartBudgetWidgetStateCalculator {
    
    public static final SmartBudgetWidgetVO.State calculateState(SmartBudgetPeriod period, Decimal zen, Decimal smartResidue, Decimal categoryResidue) {
        return computeState(period, zen, smartResidue, categoryResidue);
    }

    private static final SmartBudgetWidgetVO.State computeState(SmartBudgetPeriod period, Decimal zen, Decimal smartResidue, Decimal categoryResidue) {
        // Holds for both periods: a positive zen with a negative smart residue, for example zen 10
        // and residue -3, is always SPENT_TOO_MUCH.
        if (zen.signum() > 0 && smartResidue.signum() < 0) {
            return SmartBudgetWidgetVO.State.SPENT_TOO_MUCH;
        } else if (period == SmartBudgetPeriod.MONTH && zen.signum() <= 0 && smartResidue.signum() < 0) {
            return SmartBudgetWidgetVO.State.NO_FREE_MONEY_OVER;
        } else if (period == SmartBudgetPeriod.MONTH && zen.signum() > 0 && smartResidue.signum() > 0) {
            return SmartBudgetWidgetVO.State.FREE_MONEY;
        } else if (period == SmartBudgetPeriod.DAY && zen.signum() > 0 && smartResidue.signum() >= 0) {
            return SmartBudgetWidgetVO.State.FREE_MONEY;
        } else if (period == SmartBudgetPeriod.MONTH && zen.signum() >= 0 && smartResidue.signum() == 0) {
            return SmartBudgetWidgetVO.State.PLANNED_OUT;
        } else if (period == SmartBudgetPeriod.DAY && zen.signum() == 0 && smartResidue.signum() == 0 && categoryResidue.signum() >= 0) {
            return SmartBudgetWidgetVO.State.PLANNED_OUT;
        } else if (period == SmartBudgetPeriod.DAY && zen.signum() == 0 && smartResidue.signum() <= 0 && categoryResidue.signum() < 0) {
            return SmartBudgetWidgetVO.State.NO_FREE_MONEY_ZERO;
        } else if (period == SmartBudgetPeriod.DAY && zen.signum() == 0 && smartResidue.signum() < 0 && categoryResidue.signum() >= 0) {
            return SmartBudgetWidgetVO.State.NO_FREE_MONEY_ZERO;
        }
        // Any combination not matched above, such as DAY with a negative zen, falls back to
        // FREE_MONEY.
        return SmartBudgetWidgetVO.State.FREE_MONEY;
    }
}
