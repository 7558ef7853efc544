/*
 * Returns how many connections the interactor's connections collection holds, as a suspend
 * function that takes a coroutine scope.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.countAll

internal class WizardTutorialDataLoadingInteractorGetAllExistingConnectionsNumberClosure2(
    private val interactor: WizardTutorialDataLoadingInteractor
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        return interactor.connections.countAll()
    }
}
