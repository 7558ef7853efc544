/*
 * Suspends for one second via delay and does nothing else; the scope argument is not used.
 */
package ru.dalretra.android.domain.interactor.wizardsetup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class WizardSetupInteractorSetupAppClosure2 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1_000)
    }
}
