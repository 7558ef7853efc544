/*
 * Draws a Box that shows a 50.dp CircularProgressIndicator only while the captured state is
 * Loading and stays empty for every other state. The state is fixed when the object is built, so a
 * new instance is needed for the indicator to appear or disappear.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.o
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState

internal class RestoreSubscriptionScreenRestoreSubscriptionDialogScreenClosure4x2(
    private val state: RestoreSubscriptionViewState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Box(
            modifier = Modifier.f(),
            contentAlignment = Alignment.n(),
        ) {
            // There is no else branch, so outside Loading the Box is still emitted, keeping its
            // modifier and alignment, but it has no children.
            if (state is RestoreSubscriptionViewState.Loading) {
                CircularProgressIndicator(
                    modifier = Modifier.o(50.dp).align(Alignment.d()),
                    color = MaterialTheme.colorScheme.l(),
                )
            }
        }
    }
}
