package ru.dalretra.android.presentation.view.auth

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.presentation.presenter.auth.AuthState

// Shows the current snack bar error, if any, in a separate coroutine
internal class SignInActivityOnCreateClosure1x1x1x1x2(
    private val state: State<AuthState>,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The snack bar is launched in the given outer scope, so this call returns without waiting for
     * showSnackbar to finish. The error is read once before launch, so it is taken from the state
     * when this call runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val error = state.value.snackBarError
        if (error != null) {
            coroutineScope.launch { snackbarHostState.showSnackbar(error) }
        }
    }
}
