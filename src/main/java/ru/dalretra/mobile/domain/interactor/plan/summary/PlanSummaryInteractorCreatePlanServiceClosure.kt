/*
 * Factory that builds a PlanService on a brand-new ManagedObjectContext over the repository,
 * passing along the report preferences and the date captured when this closure was created.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Создаёт сервис планирования с новым контекстом поверх репозитория.
 */
internal class PlanSummaryInteractorCreatePlanServiceClosure(
    private val repository: Repository,
    private val reportPreferences: ReportPreferences,
    private val now: PlatformDate
) : () -> PlanService {
    /**
     * Each call returns a separate service with its own context, so services made by different
     * calls share no context.
     */
    override fun invoke(): PlanService {
        return PlanService(ManagedObjectContext(repository), reportPreferences, now)
    }
}
