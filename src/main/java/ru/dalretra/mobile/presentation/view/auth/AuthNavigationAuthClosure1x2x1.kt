/*
 * Suspending effect that wraps the view model's state in a FlowAdapter with 3 and sends values on
 * to AuthStateCollector.
 */
package ru.dalretra.mobile.presentation.view.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel
import unnamed.AuthStateCollector
import unnamed.FlowAdapter

internal class AuthNavigationAuthClosure1x2x1(
    private val viewModel: AuthViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // distinctUntilChanged compares with equals, so back-to-back equal values reach the
        // collector once.
        FlowAdapter(viewModel.state, 3).distinctUntilChanged()
            .collect(AuthStateCollector)
    }
}
