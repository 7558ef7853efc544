/*
 * Produces one top-level report tree per requested period. A fresh context and ReportService are
 * built, getReportNodes supplies the raw nodes, and ReportNodeBuilder.createNode turns each one
 * into a ReportNodeVO. Each root uses its own fact as the total, so every period's percentages and
 * pie angles are relative to that period alone.
 */
package ru.dalretra.mobile.domain.interactor.report

import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.domain.service.report.ReportService
import ru.dalretra.mobile.platform.PlatformDate

internal class ReportInteractorFetchReportsClosure4(
    private val repository: Repository,
    private val filter: ReportFilter,
    private val periods: List<Period>,
    private val now: PlatformDate
) : suspend (CoroutineScope) -> List<ReportNodeVO> {
    override suspend fun invoke(scope: CoroutineScope): List<ReportNodeVO> {
        val context = ManagedObjectContext(repository)
        val service = ReportService(context, filter)
        return service.getReportNodes(periods).mapIndexed { index, node ->
            val period = periods[index]
            ReportNodeBuilder.createNode(
                node = node,
                context = context,
                period = period,
                isIncome = filter.type == ReportFilter.Type.INCOME,
                progress = ReportNodeBuilder.periodProgress(period, now),
                total = Amount(node.fact, service.currency),
                startAngle = 0.0,
                index = 0,
                subIndex = 0,
                parentPath = emptyList()
            )
        }
    }
}
