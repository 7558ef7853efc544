/*
 * Factory function value that creates a new ManagedObjectContext over the captured repository on
 * every invocation and keeps none itself.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

internal class PlanCategoryDetailsInteractorFetchRowOperationsClosure2(private val repository: Repository) : () -> ManagedObjectContext {
    override fun invoke(): ManagedObjectContext = ManagedObjectContext(repository)
}
