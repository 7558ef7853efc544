/*
 * Holds a serializable snapshot of the budget widget's data: a state, the month period and next
 * start date, two amounts, a categories state, budgeted rows and a count of further rows.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.widget

import amount.Amount
import app.budget.Instrument2
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.MonthSerializer
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.PlatformDate

/**
 * kotlinx.serialization generates the serializer; the MonthPeriod and PlatformDate fields rely on
 * the explicit serializer classes named on them.
 */
@Serializable
data class SmartBudgetWidgetVO(
    val state: State,
    val periodType: SmartBudgetPeriod,
    @Serializable(MonthSerializer::class)
    val period: MonthPeriod,
    @Serializable(CalendarDateSerializer::class)
    val nextPeriodStart: PlatformDate,
    val free: Amount<Instrument2.Data>,
    val totalFree: Amount<Instrument2.Data>,
    val categoriesState: CategoriesState,
    val rows: List<SmartBudgetVO.BudgetedRow>,
    val moreRowsCount: Int,
) {
    /**
     * Enum constants encode by name by default, so renaming or removing one breaks decoding of
     * data stored earlier.
     */
    enum class State {
        FREE_MONEY,
        SPENT_TOO_MUCH,
        PLANNED_OUT,
        NO_FREE_MONEY_OVER,
        NO_FREE_MONEY_ZERO;
    }

    /**
     * The same name-based encoding applies here.
     */
    enum class CategoriesState {
        OK,
        OK_EXCEPT,
        BAD,
    }
}
