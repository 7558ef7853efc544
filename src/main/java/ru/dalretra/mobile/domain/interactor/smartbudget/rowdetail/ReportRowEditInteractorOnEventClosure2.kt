/*
 * Factory that builds a new SmartBudgetService on each invocation. Each service gets its own
 * ManagedObjectContext over the shared repository, and a PlatformDate created at that moment.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.PlatformDate

internal class ReportRowEditInteractorOnEventClosure2(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
) : () -> SmartBudgetService {
    override fun invoke(): SmartBudgetService {
        // Because the context is created per call, separate services do not share a
        // ManagedObjectContext.
        return SmartBudgetService(
            context = ManagedObjectContext(repository),
            reportPreferences = reportPreferences,
            now = PlatformDate()
        )
    }
}
