package ru.dalretra.mobile.domain.interactor.plan.summary

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Getters take either a general Period or a MonthPeriod; the load, refresh, save and update
 * methods suspend.
 */
interface PlanSummaryInteractor2 {
    fun getSummaryData(): PlatformDate
    suspend fun loadSummaryData(): MonthPeriod
    suspend fun fetchSummaryRows(date: PlatformDate)
    fun getPeriodRows(period: Period): List<PlanOperationRow>?
    fun getSummaryRows(period: Period): List<PlanOperationRow>?
    suspend fun fetchSummaryData(data: List<MonthPeriod>): List<MonthPeriod>
    fun getTotalRows(period: MonthPeriod): List<PlanSummaryRow>?
    fun getPeriodField(period: MonthPeriod): Amount<Instrument2.Data>?
    fun getTotalField(period: MonthPeriod): Amount<Instrument2.Data>?
    fun getDailyRows(period: MonthPeriod): List<PlanSummaryRow>?
    fun getBalanceField(period: Period): Amount<Instrument2.Data>?
    fun getExpenseField(period: Period): Amount<Instrument2.Data>?
    fun getIncomeField(period: Period): Amount<Instrument2.Data>?
    suspend fun fetchSummarySafeToSpend(date: PlatformDate)
    suspend fun loadSummaryTotals(): Boolean
    suspend fun loadSummaryCounts()
    suspend fun refreshSummary()
    fun isSummaryEmpty(): Boolean
    suspend fun loadSummaryBalance(): Instrument2.Data
    suspend fun setSummaryVisible(visible: Boolean)
    fun isSummaryExpanded(): Boolean
    fun getSummaryChart(period: MonthPeriod): PlanSummaryChart
    fun getTotalCount(period: MonthPeriod): Int?
}
