/*
 * Reads the account context through a new AnalyticsUser built over the store on each call and
 * returns that context's id.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ModelStore

internal class WizardTutorialDataLoadingInteractorGetUserIdClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        val analyticsUser = AnalyticsUser(repository = repository)

        return analyticsUser.findAccountContext().id
    }
}
