/*
 * Finishes the setup wizard: dummy accounts and dummy data are removed on the UI dispatcher, then
 * the router is told setup is complete.
 */
package ru.dalretra.android.presentation.presenter.wizardsetup

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.dalretra.android.domain.interactor.wizardsetup.WizardSetupInteractor

class WizardSetupPresenter(
    private val interactorProvider: ne.a_2<WizardSetupInteractor>,
    private val router: WizardSetupRouter,
    private val uiDispatcher: CoroutineContext
) {
    private val interactor by lazy { interactorProvider.get() }

    fun onCreate() {
        // When waiting is required, cleanup runs from the ready callback with no pause; otherwise
        // it starts at once and pauses 1000 ms before routing.
        if (interactor.isWaitRequired())
            interactor.doWhenReady {
                removeDummyAccounts(0L)
            }
        else removeDummyAccounts(1000L)
    }

    private fun removeDummyAccounts(delay: Long) {
        GlobalScope.launch(uiDispatcher) {
            interactor.removeDummyAccounts()
            interactor.clearDummyData()
            delay(delay)
            router.onSetupComplete()
        }
    }
}
