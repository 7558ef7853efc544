/*
 * Suspend function object that wraps the interactor's model store in an AnalyticsUser and passes
 * it to collectCategories, returning that result untyped.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.report.ReportFilter.Type
import unnamed.AnalyticsUser

internal class UserSpaceTunerInteractorGetAllCategoriesClosure2(
    private val interactor: UserSpaceTunerInteractor,
    private val operationsType: Type,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // A new reader is built on every invocation and is not cached between calls.
        val reader = AnalyticsUser(interactor.modelStore)

        return interactor.collectCategories(reader)
    }
}
