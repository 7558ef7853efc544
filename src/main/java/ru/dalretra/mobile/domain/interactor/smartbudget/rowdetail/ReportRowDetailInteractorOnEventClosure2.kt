/*
 * Acts as a factory that builds a new SmartBudgetService from the repository and report
 * preferences each time it is invoked.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.PlatformDate

internal class ReportRowDetailInteractorOnEventClosure2(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
) : () -> SmartBudgetService {
    /**
     * Each call creates its own ManagedObjectContext and PlatformDate, so services from separate
     * calls do not share a context.
     */
    override fun invoke(): SmartBudgetService = SmartBudgetService(
        ManagedObjectContext(repository),
        reportPreferences,
        PlatformDate(),
    )
}
