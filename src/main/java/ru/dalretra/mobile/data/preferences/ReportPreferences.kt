/*
 * Declares report and smart-budget settings as read-only properties, plus one bulk save method
 * that can change any subset of them.
 */
package ru.dalretra.mobile.data.preferences

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.service.plan.PlanSetting
import ru.dalretra.mobile.platform.Decimal

interface ReportPreferences {
    val monthStartDay: Int
    val balanceLimit: Decimal
    val freeMoneyCalculationMethod: SmartBudgetCalculationMethod
    /**
     * Implementations that don't override this report no plan settings.
     */
    val planSettings: Set<PlanSetting> get() = emptySet()
    val smartBudgetBalanceMode: SmartBudgetBalanceMode
    val smartBudgetCurrentPeriod: SmartBudgetPeriod
    val isPlansHelpShown: Boolean
    val isBankConnectionRecommendationShown: Boolean
    val isPlansIntroShown: Boolean
    val isForecastEnabled: Boolean

    /**
     * Each argument defaults to null, meaning leave that setting as it is, so callers pass only
     * the changed values by name. In ReportPreferencesImpl, budgetExceptionPolicy is the value
     * read back through smartBudgetBalanceMode.
     */
    fun saveReportPreferences(
        monthStartDay: Int? = null,
        balanceLimit: Decimal? = null,
        freeMoneyCalculationMethod: SmartBudgetCalculationMethod? = null,
        budgetExceptionPolicy: SmartBudgetBalanceMode? = null,
        smartBudgetCurrentPeriod: SmartBudgetPeriod? = null,
        plansHelpShown: Boolean? = null,
        bankConnectionRecommendationShown: Boolean? = null,
        plansIntroShown: Boolean? = null,
        isForecastEnabled: Boolean? = null,
        currentPlanSettings: Set<PlanSetting>? = null
    )
}
