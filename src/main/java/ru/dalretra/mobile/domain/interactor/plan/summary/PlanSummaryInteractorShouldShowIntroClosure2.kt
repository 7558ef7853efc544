/*
 * Decides whether to show the plans intro from the user's plans, read through a new
 * ManagedObjectContext, and the stored intro flag.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

internal class PlanSummaryInteractorShouldShowIntroClosure2(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val user = ManagedObjectContext(repository).user

        // Result is false only when the user has plans and the intro flag is set.
        return !user.hasPlans() || !reportPreferences.isPlansIntroShown
    }
}
