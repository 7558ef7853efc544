/*
 * Suspending function object that returns the id of the user found by an AnalyticsUser built over
 * the given model store.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ModelStore

class WizardTutorialInteractorGetUserIdClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        return AnalyticsUser(repository).findUser().id
    }
}
