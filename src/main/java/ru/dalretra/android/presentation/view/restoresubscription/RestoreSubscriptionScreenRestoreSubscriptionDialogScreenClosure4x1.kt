/*
 * Fills a column-scoped composable slot by handing the captured state and navigation callback to
 * showRestoreSubscriptionContent. The ColumnScope receiver goes unused.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState

internal class RestoreSubscriptionScreenRestoreSubscriptionDialogScreenClosure4x1(
    private val state: RestoreSubscriptionViewState,
    private val onNavigationEvent: (RestoreSubscriptionNavigationEvent) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The safe cast passes null for every state other than UsersFetched, such as Loading,
        // instead of throwing.
        showRestoreSubscriptionContent(
            state as? RestoreSubscriptionViewState.UsersFetched,
            onNavigationEvent,
        )
    }
}
