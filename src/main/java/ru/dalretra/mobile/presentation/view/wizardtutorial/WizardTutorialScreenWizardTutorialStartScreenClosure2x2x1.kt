/*
 * Suspend block that sets a Compose MutableState shared with its creator to true after a short
 * wait.
 */
package ru.dalretra.mobile.presentation.view.wizardtutorial

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Shows the state bar after a short delay
internal class WizardTutorialScreenWizardTutorialStartScreenClosure2x2x1(
    private val visibleStateBarDelegate: MutableState<Boolean>
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // delay suspends without blocking the thread, and if the scope is cancelled during the
        // wait, the state is never set.
        delay(10L)
        visibleStateBarDelegate.value = true
    }
}
