/*
 * Loads the widget data by building an outcome filter for the current month and the user's
 * accounts. It then runs a one-off ReportInteractor for that single period without budgets and
 * returns the top node of the result. When that node's fact is zero, it returns a random
 * placeholder from buildWidgetReport instead, flagged with isMock. Each read from the repository
 * runs on backgroundContext with its own new ManagedObjectContext.
 */
package ru.dalretra.mobile.domain.interactor.report.widget

import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.report.ReportInteractor
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.platform.PlatformDate

class ReportWidgetInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext,
) : WidgetReportSource {

    override suspend fun loadWidgetData(): ReportWidgetVO {
        val now = PlatformDate()
        // The month period starts on the user's configured start day, and only the String entries
        // of the user's accounts go into the filter.
        val filter = withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val monthStartDay = context.user.monthStartDay
            ReportFilter(
                period = MonthPeriod(now, monthStartDay),
                type = ReportFilter.Type.OUTCOME,
                accounts = MoneyObjectPredicate.getAccountsForUser(context).filterIsInstance<String>().toSet(),
            )
        }
        val interactor = ReportInteractor(repository, NoOpListener(), backgroundContext, now)
        interactor.setFilter(filter)
        val result = interactor.loadReports(listOf(filter.period), withBudget = false)
        // The interactor is local to this call, so it is unsubscribed right after its single load.
        interactor.unsubscribe()
        val top = result.first.first()
        if (top.fact.signum() != 0) return ReportWidgetVO(report = top, isMock = false)
        // No real spending yet: show a placeholder report instead
        val mock = withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            buildWidgetReport(filter, context)
        }
        return ReportWidgetVO(report = mock, isMock = true)
    }

    /**
     * This event bus ignores every post, subscription and unsubscription, and it is handed to the
     * one-off interactor.
     */
    private class NoOpListener : EventBus {
        override fun post(event: TimelineChange) { }
        override fun subscribe(listener: EventListener) { }
        override fun unsubscribe(listener: EventListener) { }
    }
}
