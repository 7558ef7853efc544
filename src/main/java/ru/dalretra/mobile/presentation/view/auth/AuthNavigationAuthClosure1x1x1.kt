/*
 * Suspending effect that collects the view model's state and passes each emitted value to an
 * AuthNavigationCollector built from the dismiss callback and the navigator.
 */
package ru.dalretra.mobile.presentation.view.auth

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel
import unnamed.AuthNavigationCollector
import unnamed.Navigator

internal class AuthNavigationAuthClosure1x1x1(
    private val viewModel: AuthViewModel,
    private val onDismiss: Function0<Unit>,
    private val navStack: Navigator
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends while the flow keeps emitting, so this coroutine stays busy until the
        // flow completes or the coroutine is cancelled.
        viewModel.state.collect(
            AuthNavigationCollector(
                onDismiss,
                navStack
            )
        )
    }
}
