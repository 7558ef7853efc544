/*
 * Provides report preferences on top of a PlanService. The month start day is read from the
 * service's preferences, plan settings are always empty and the smart budget balance mode is
 * always BALANCE.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.platform.Decimal

/**
 * The constructor is internal, so only code in this module can create instances; callers outside
 * see only the ReportPreferences contract.
 */
class TotalPlanPreferences internal constructor(
    private val service: PlanService
) : ReportPreferences {

    override val isForecastEnabled: Boolean
        get() {
            TODO("Not yet implemented")
        }

    /**
     * Returns no plan settings, whatever state the service is in.
     */
    override val planSettings: Set<PlanSetting>
        get() {
            return emptySet()
        }

    override fun saveReportPreferences(
        monthStartDay: Int?,
        balanceLimit: Decimal?,
        method: SmartBudgetCalculationMethod?,
        mode: SmartBudgetBalanceMode?,
        period: SmartBudgetPeriod?,
        isBankConnectionRecommendationShown: Boolean?,
        isForecastEnabled: Boolean?,
        isPlansHelpShown: Boolean?,
        isPlansIntroShown: Boolean?,
        planSettings: Set<PlanSetting>?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Read through to the service on every access, so a change in its preferences shows up here
     * without any caching.
     */
    override val monthStartDay: Int
        get() = service.preferences().monthStartDay

    override val isPlansIntroShown: Boolean
        get() {
            TODO("Not yet implemented")
        }

    override val isPlansHelpShown: Boolean
        get() {
            TODO("Not yet implemented")
        }

    override val isBankConnectionRecommendationShown: Boolean
        get() {
            TODO("Not yet implemented")
        }

    override val smartBudgetCurrentPeriod: SmartBudgetPeriod
        get() {
            TODO("Not yet implemented")
        }

    /**
     * A fixed value; the service is not consulted.
     */
    override val smartBudgetBalanceMode: SmartBudgetBalanceMode
        get() = SmartBudgetBalanceMode.BALANCE

    override val freeMoneyCalculationMethod: SmartBudgetCalculationMethod
        get() {
            TODO("Not yet implemented")
        }

    override val balanceLimit: Decimal
        get() {
            TODO("Not yet implemented")
        }
}
