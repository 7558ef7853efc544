/*
 * Caches plan settings read from ReportPreferences and writes edits back, doing every preference
 * access on the background context. The getters return null until reloadPlanSettings has run, and
 * getShowFuture always returns null. Saving turns showPast into a balance mode only when it
 * differs from the stored setting.
 */
package ru.dalretra.mobile.domain.interactor.plan.settings

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode

class PlanSettingsInteractor(
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext
) : PlanSettingsData {
    /** Начало месяца */
    override fun getStartDay(): Int? = monthStart

    override fun isForecastEnabled(): Boolean? {
        return forecastEnabled
    }

    override fun getShowFuture(): Boolean? = null

    override fun getShowPast(): Boolean? = includeOpeningBalance

    private var monthStart: Int? = null
    private var forecastEnabled: Boolean? = null
    private var includeOpeningBalance: Boolean? = null

    override suspend fun reloadPlanSettings() {
        // Each value is read in its own context switch, so the three fields are assigned one after
        // another.
        monthStart = withContext(backgroundContext) { reportPreferences.monthStartDay }
        forecastEnabled = withContext(backgroundContext) { reportPreferences.isForecastEnabled }
        includeOpeningBalance = withContext(backgroundContext) { reportPreferences.isOpeningBalanceIncluded() }
    }

    override suspend fun savePlanSettings(startDay: Int?, isForecastEnabled: Boolean?, showFuture: Boolean?, showPast: Boolean?) {
        withContext(backgroundContext) {
            // Uses the freshly stored value rather than the cached field, so the comparison does
            // not depend on a prior reload.
            val includeOpeningBalance = reportPreferences.isOpeningBalanceIncluded()
            // Example: if the stored mode excludes the opening balance (false) and showPast is
            // true, the result is BALANCE. If showPast is null or false, the result is null.
            val smartBudgetBalanceMode = if (showPast != null && includeOpeningBalance != showPast) {
                if (showPast) SmartBudgetBalanceMode.BALANCE else SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE
            } else {
                null
            }

            reportPreferences.saveReportPreferences(
                monthStartDay = startDay,
                isForecastEnabled = isForecastEnabled,
                budgetExceptionPolicy = smartBudgetBalanceMode
            )
        }
    }
}
