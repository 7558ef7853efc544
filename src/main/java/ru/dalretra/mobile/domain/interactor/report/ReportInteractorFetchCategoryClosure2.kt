/*
 * Builds the display category for one report node type inside a coroutine. It opens a fresh
 * ManagedObjectContext over the repository and wraps it in a ReportService with the filter. It
 * then follows mapGroupType from the given type until it returns null, which collects the type and
 * its ancestors, and passes that path to ReportNodeBuilder.createCategory.
 */
package ru.dalretra.mobile.domain.interactor.report

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.domain.service.report.ReportService

internal class ReportInteractorFetchCategoryClosure2(
    private val repository: Repository,
    private val filter: ReportFilter,
    private val type: ReportNode.Type
) : suspend (CoroutineScope) -> ReportNodeVO.ReportCategory {
    override suspend fun invoke(scope: CoroutineScope): ReportNodeVO.ReportCategory {
        val context = ManagedObjectContext(repository)
        val service = ReportService(context, filter)
        val fullPath = ArrayList<ReportNode.Type>()
        var current: ReportNode.Type? = type
        while (current != null) {
            fullPath.add(current)
            // The loop stops only when mapGroupType returns null, so a type with no grouping
            // parent yields a one-element path.
            current = service.mapGroupType(current)
        }
        // The path is collected from the node up to the root; the category expects it root first.
        return ReportNodeBuilder.createCategory(
            type,
            context,
            filter.type == ReportFilter.Type.INCOME,
            fullPath.reversed()
        )
    }
}
