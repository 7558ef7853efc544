/*
 * Renders the screen shown after deletion has started. A weighted column places a progress message
 * in the middle, and a column of action buttons is pinned to the bottom. The canNotify flag
 * switches between two variants: when it is false, a spinner is shown and there is no retry
 * button; when it is true, the spinner is hidden and a retry button is offered. Both buttons send
 * UserDeletionDeletedEvent values to onEvent.
 */
package ru.dalretra.android.presentation.view.userdeletion

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.DeletionStarted

@Composable
fun UserDeletionDeletedScreen(
    uiState: DeletionStarted,
    onEvent: (UserDeletionDeletedEvent) -> Unit,
) {
    // The action column is declared after the Column inside the Box, so it is drawn over the
    // bottom of the layout. Its callbacks are remembered per onEvent, so recompositions reuse the
    // same lambdas until onEvent changes.
    Box(
        modifier = Modifier.fillMaxSize(),
        content = {
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                // The two spacers split the free height by weight. With canNotify the split is
                // 2:3, so the section sits 40% of the way down the free space; otherwise it is
                // 3:7, or 30%.
                Spacer(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(if (uiState.canNotify) 2f else 3f),
                )

                DeletionProgressSection(
                    uiState.canNotify,
                    Modifier
                        .padding(start = 32.dp, end = 32.dp)
                        .fillMaxWidth(),
                )

                Spacer(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(if (uiState.canNotify) 3f else 7f),
                )
            }

            DeletionActions(
                showRetry = uiState.canNotify,
                modifier = Modifier
                    .align(Alignment.BottomCenter),
                onRetry = remember(onEvent) { onDeletedRetry(onEvent) },
                onDismiss = remember(onEvent) { onDeletedClose(onEvent) },
            )
        },
    )
}

@Composable
private fun DeletionProgressSection(
    canNotify: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The spinner appears only while canNotify is false, which is exactly when the retry
        // button is hidden.
        if (!canNotify) {
            CircularProgressIndicator()
        }

        Text(
            text = stringResource(id = R.string.userDeletion_deletionInProgress),
        )
    }
}

@Composable
private fun DeletionActions(
    showRetry: Boolean,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The close button is always shown, and through onDeletedClose it sends CancelDeletion.
        Button(
            onClick = onDismiss,
            content = {
                Text(
                    text = stringResource(id = R.string.userDeletion_close),
                )
            },
        )

        // Retry sends ConfirmDeletion through onDeletedRetry, so it asks for the deletion to be
        // confirmed again.
        if (showRetry) {
            TextButton(
                onClick = onRetry,
                content = {
                    Text(
                        text = stringResource(id = R.string.userDeletion_tryAgain),
                    )
                },
            )
        }
    }
}

/**
 * Each call returns a new lambda, which is why the caller wraps it in remember keyed on onEvent.
 */
private fun onDeletedClose(
    onEvent: (UserDeletionDeletedEvent) -> Unit,
): () -> Unit = {
    onEvent(UserDeletionDeletedEvent.CancelDeletion)
}

private fun onDeletedRetry(
    onEvent: (UserDeletionDeletedEvent) -> Unit,
): () -> Unit = {
    onEvent(UserDeletionDeletedEvent.ConfirmDeletion)
}
