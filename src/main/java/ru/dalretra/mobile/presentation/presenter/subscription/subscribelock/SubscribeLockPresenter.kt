/*
 * Picks which lock content the weakly held view shows when the screen starts. It reads from the
 * interactor inside the shared scope and shows either the lock screen with its details or the
 * locked feature.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribelock

import delegates.weak
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockInteractor
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockInteractorOutput

class SubscribeLockPresenter(
        private val interactor: SubscribeLockInteractor,
        private val scope: CoroutineScope
) : SubscribeLockActions, SubscribeLockInteractorOutput {
    var view: SubscribeLockView? by weak()

    override fun onStart() {
        // The view is read once into a strong local, so it stays reachable for the coroutine; if
        // no view is attached, nothing is loaded.
        val view = view ?: return
        scope.launch {
            if (interactor.isLocked()) {
                // When locked, the lock screen is shown before the details are fetched and passed
                // to the view.
                view.showLockScreen()
                view.showLockDetails(interactor.getLockDetails())
            } else {
                val lockedFeature = interactor.getLockedFeature()
                view.showLockedFeature(lockedFeature)
            }
        }
    }
}
