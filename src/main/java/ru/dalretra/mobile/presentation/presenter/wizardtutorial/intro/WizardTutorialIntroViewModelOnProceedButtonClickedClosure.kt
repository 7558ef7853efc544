/*
 * Emits ProceedClicked to the view model's events under the view model's shared mutex, dropping
 * any click that arrives while another is still emitting.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.intro

import kotlinx.coroutines.CoroutineScope
import unnamed.ProceedClicked

internal class WizardTutorialIntroViewModelOnProceedButtonClickedClosure(
    private val viewModel: WizardTutorialIntroViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = viewModel.mutex
        // Skip the click if the lock is already held
        if (!mutex.tryLock(null)) return
        try {
            viewModel.events.emit(ProceedClicked)
        } finally {
            // Kept in finally so a failed or cancelled emit never leaves the lock held.
            mutex.unlock(null)
        }
    }
}
