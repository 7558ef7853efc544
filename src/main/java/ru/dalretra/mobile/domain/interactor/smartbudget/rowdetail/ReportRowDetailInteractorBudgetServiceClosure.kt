/*
 * Builds a new SmartBudgetService on each call, wrapping the repository in a fresh
 * ManagedObjectContext and passing along the report preferences and the now value fixed when the
 * closure was built.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.PlatformDate

internal class ReportRowDetailInteractorBudgetServiceClosure(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    private val now: PlatformDate
) : () -> SmartBudgetService {

    override fun invoke(): SmartBudgetService {
        // No service is cached, so every call gets its own context.
        return SmartBudgetService(
            context = ManagedObjectContext(repository),
            reportPreferences = reportPreferences,
            now = now
        )
    }
}
