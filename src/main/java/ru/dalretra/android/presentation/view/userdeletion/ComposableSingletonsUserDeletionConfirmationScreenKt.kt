/*
 * Holds four composable lambdas, each created once through composableLambdaInstance under a fixed
 * integer key. The first draws a single Text in a RowScope, using the not-delete-account string
 * and the getBodySmall style. The other three draw UserDeletionConfirmationScreen with fixed
 * ConfirmationState values and an onEvent that does nothing. Every lambda follows the same order:
 * skip when the composer allows it, otherwise open a trace section, emit the content, then close
 * the section.
 */
package ru.dalretra.android.presentation.view.userdeletion

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.getBodySmall
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionAccount
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState

// Cached composable lambdas for the user deletion confirmation screen and its sample states.
object `ComposableSingletons$UserDeletionConfirmationScreenKt` {
    /**
     * Takes a RowScope, so it can only serve as content for a slot that supplies a row scope; its
     * body emits just the text.
     */
    val lambda1: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(1846305411, false) { scope: RowScope, composer: Composer, transition: Int ->
            if (((transition and 81) == 16) && composer.skipping) {
                // Reuses the output of the previous composition for this group. The content below
                // runs only when the changed-flags check fails or the composer is not skipping.
                composer.skipToGroupEnd()
            } else {
                // The start and end trace calls are each wrapped in isTraceInProgress. While
                // tracing, each render is therefore bracketed by one section that carries the same
                // key as the lambda.
                if (isTraceInProgress()) {
                    // The info string names the lambda and a source location; it becomes the label
                    // of this trace section.
                    traceEventStart(
                        1846305411,
                        transition,
                        -1,
                        "ru.dalretra.android.presentation.view.userdeletion.ComposableSingletons\$UserDeletionConfirmationScreenKt.lambda-1.<anonymous> (UserDeletionConfirmationScreen.kt:163)"
                    )
                }
                // Only the string resource and the getBodySmall style are given real values. The
                // other positional arguments are zero, false or null, and the trailing integers
                // are passed through as they stand.
                Text(
                    stringResource(
                        R.string.userDeletion_notDeleteAccount,
                        composer,
                        0
                    ),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    getBodySmall(),
                    composer,
                    0,
                    0,
                    65534,
                )
                // Closes the section opened above. It must stay after the Text call so that the
                // section spans the emitted content.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }

    /**
     * Baseline state: no empty-field error, confirmation unchecked and no delete error text.
     */
    val lambda2: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1201792855, false) { composer: Composer, transition: Int ->
            if (((transition and 11) == 2) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1201792855,
                        transition,
                        -1,
                        "ru.dalretra.android.presentation.view.userdeletion.ComposableSingletons\$UserDeletionConfirmationScreenKt.lambda-2.<anonymous> (UserDeletionConfirmationScreen.kt:319)"
                    )
                }

                // The onEvent lambda ignores every event, so interacting with this render changes
                // nothing. All three screen lambdas share the account with id 1 and the sample
                // email.
                UserDeletionConfirmationScreen(
                    userDeletionState = UserDeletionState.ConfirmationState(
                        account = RestoreSubscriptionAccount(
                            id = "1",
                            email = "user@mail.example"
                        ),
                        emptyFieldErrorVisible = false,
                        isDeleteConfirmed = false,
                        deleteErrorText = null
                    ),
                    onEvent = { },
                    composer = composer,
                    56,
                )

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }

    /**
     * Differs from lambda2 only in deleteErrorText. Here it holds a Russian prompt asking the user
     * to tick the box to confirm their decision.
     */
    val lambda3: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1503161385, false) { composer: Composer, transition: Int ->
            if (((transition and 11) == 2) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1503161385,
                        transition,
                        -1,
                        "ru.dalretra.android.presentation.view.userdeletion.ComposableSingletons\$UserDeletionConfirmationScreenKt.lambda-3.<anonymous> (UserDeletionConfirmationScreen.kt:339)"
                    )
                }

                // 56 is passed as the final argument, the same value used by every screen call in
                // this object.
                UserDeletionConfirmationScreen(
                    userDeletionState = UserDeletionState.ConfirmationState(
                        account = RestoreSubscriptionAccount(
                            id = "1",
                            email = "user@mail.example"
                        ),
                        emptyFieldErrorVisible = false,
                        isDeleteConfirmed = false,
                        deleteErrorText = "Поставьте галочку, чтобы подтвердить своё решение."
                    ),
                    onEvent = { },
                    composer = composer,
                    56,
                )

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }

    /**
     * Differs from lambda2 only in isDeleteConfirmed, which is true here, so the screen receives
     * an already confirmed state.
     */
    val lambda4: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1850236043, false) { composer: Composer, transition: Int ->
            if (((transition and 11) == 2) && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1850236043,
                        transition,
                        -1,
                        "ru.dalretra.android.presentation.view.userdeletion.ComposableSingletons\$UserDeletionConfirmationScreenKt.lambda-4.<anonymous> (UserDeletionConfirmationScreen.kt:359)"
                    )
                }

                // Like the other screen lambdas, no state is remembered here. Each recomposition
                // builds a fresh ConfirmationState from the same literals.
                UserDeletionConfirmationScreen(
                    userDeletionState = UserDeletionState.ConfirmationState(
                        account = RestoreSubscriptionAccount(
                            id = "1",
                            email = "user@mail.example"
                        ),
                        emptyFieldErrorVisible = false,
                        isDeleteConfirmed = true,
                        deleteErrorText = null
                    ),
                    onEvent = { },
                    composer = composer,
                    56,
                )

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
}
