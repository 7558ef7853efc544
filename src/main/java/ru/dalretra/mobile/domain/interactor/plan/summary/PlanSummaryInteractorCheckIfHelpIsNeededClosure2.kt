package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences

/**
 * Определение необходимости показа помощи по планам, проверяет настройки и текущие показатели.
 *
 * @param cache - кэш со сводным бюджетом.
 */
internal class PlanSummaryInteractorCheckIfHelpIsNeededClosure2(
    private val cache: PlanSummaryInteractor.PlanSummaryCache,
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Boolean {
    /**
     * True when the cached budget has at least one row and plans help has not been shown yet; an
     * empty cache never triggers help.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        (cache.rows.isNotEmpty() || cache.rows.size > 1) && !reportPreferences.isPlansHelpShown
}
