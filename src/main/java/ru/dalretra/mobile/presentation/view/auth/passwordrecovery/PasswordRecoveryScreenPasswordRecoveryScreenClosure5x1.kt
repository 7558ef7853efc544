/*
 * Sets the captured visible flag to true when run in a coroutine and ignores the scope it
 * receives.
 */
package ru.dalretra.mobile.presentation.view.auth.passwordrecovery

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState

internal class PasswordRecoveryScreenPasswordRecoveryScreenClosure5x1(
    private val visible: ChartRadiusState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        visible.value = true
    }
}
