/*
 * Runs as a suspending block that reads the captured view state and sheet state once per call and
 * ignores the scope argument. Because show() suspends while the sheet animates, the calling
 * coroutine stays busy until it finishes.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState

// Opens the sheet once the users have been fetched.
@OptIn(ExperimentalMaterialApi::class)
internal class RestoreSubscriptionScreenRestoreSubscriptionDialogScreenClosure2x1(
    private val state: RestoreSubscriptionViewState,
    private val modalBottomSheetState: ModalBottomSheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The isVisible check makes a repeat call with UsersFetched do nothing once the sheet is
        // open, and any other state leaves the sheet as it is, never hiding it.
        if (state is RestoreSubscriptionViewState.UsersFetched && !modalBottomSheetState.isVisible) {
            modalBottomSheetState.show()
        }
    }
}
