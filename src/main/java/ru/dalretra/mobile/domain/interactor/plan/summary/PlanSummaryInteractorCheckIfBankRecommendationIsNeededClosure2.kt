package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.predicate.ChangedStatePredicate

/**
 * Определение необходимости показа рекомендации подключить банковские счета.
 *
 * @return `true`, если рекомендация ещё не показывалась и нет ни одного подключения.
 */
internal class PlanSummaryInteractorCheckIfBankRecommendationIsNeededClosure2(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // A fresh context over the repository is created on every call, so each check reads the
        // current repository state.
        val context = ManagedObjectContext(repository)
        // The preference is checked first, so the connection query runs only while the
        // recommendation has not yet been shown.
        if (!reportPreferences.isBankConnectionRecommendationShown) {
            // достаточно выбрать одно подключение, чтобы понять, есть ли они вообще
            if (context.fetch(
                    FetchRequest(
                        Connection::class,
                        ChangedStatePredicate(),
                        emptySet(),
                        emptyList(),
                        1,
                        0
                    )
                ).isEmpty()
            ) {
                // True only when the recommendation was never shown and the fetch limited to one
                // connection came back empty.
                return true
            }
        }
        // Reached both when the recommendation was already shown and when at least one connection
        // exists.
        return false
    }
}
