/*
 * Builds a PlanService on demand as a no-argument function value, from the repository, report
 * preferences and date captured at construction.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanCategoryDetailsInteractorCreatePlanServiceClosure(private val repository: Repository,
                                   private val reportPreferences: ReportPreferences, private val now: PlatformDate
) : () -> PlanService {
    override fun invoke(): PlanService {
        // Each call wraps the repository in a new ManagedObjectContext, so services made here
        // never share a context.
        return PlanService(ManagedObjectContext(repository), reportPreferences, now)
    }
}
