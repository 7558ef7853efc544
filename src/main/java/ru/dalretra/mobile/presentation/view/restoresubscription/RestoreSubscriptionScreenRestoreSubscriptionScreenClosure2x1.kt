/*
 * Runs as a suspend block that turns the restore state captured at construction into a call to one
 * of three caller-supplied callbacks. The state is fixed when the block is built, but the
 * fetched-users holder is read at run time. Some states therefore trigger nothing.
 */
package ru.dalretra.mobile.presentation.view.restoresubscription

import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineScope
import unnamed.BalanceCorrectionTypeCallback
import unnamed.ChartRadiusState
import unnamed.RestoreSubscriptionState
import unnamed.RestoreSubscriptionStateChoice
import unnamed.RestoreSubscriptionStateDone
import unnamed.RestoreSubscriptionStateLoaded
import unnamed.RestoreSubscriptionStateSupportNeeded
import unnamed.RestoreSubscriptionUsers

internal class RestoreSubscriptionScreenRestoreSubscriptionScreenClosure2x1(
    private val state: RestoreSubscriptionState,
    private val onPasswordRecoveryClick: Function0<Unit>,
    private val onBack: Function0<Unit>,
    private val onSupportNeeded: BalanceCorrectionTypeCallback,
    private val fetchedUsers: ChartRadiusState<RestoreSubscriptionUsers?>
) : suspend (CoroutineScope) -> Unit {
    // Reacts to a new restore state by leaving the screen or passing control on.
    override suspend fun invoke(scope: CoroutineScope) {
        // Any state not listed below runs no callback, and neither does a loaded state with no
        // fetched users.
        when (val currentState = state) {
            is RestoreSubscriptionStateChoice -> {
                // A choice state goes to password recovery when its flag is set and goes back
                // otherwise.
                if (currentState.passwordRecovery) {
                    onPasswordRecoveryClick()
                } else {
                    onBack()
                }
            }
            is RestoreSubscriptionStateSupportNeeded -> onSupportNeeded(currentState.reason)
            is RestoreSubscriptionStateDone -> onBack()
            is RestoreSubscriptionStateLoaded -> if (fetchedUsers.value != null) {
                // The screen is left only after the users holder has a non-null value.
                onBack()
            }
            else -> Unit
        }
    }
}
