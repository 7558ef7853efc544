/*
 * Composable body that shows the buttons with a click callback that sends
 * WizardConnectionFlow.Start.INSTANCE to onNavigationEvent. The callback is remembered in the
 * composer and rebuilt only when onNavigationEvent changes or nothing is stored yet.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class WizardConnectionIntroScreenWizardConnectionIntroScreenClosure1x1x2(
    private val onNavigationEvent: (WizardConnectionFlow) -> Unit,
    private val dirty: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips the body and keeps the earlier output when the flags pass this test and the
        // composer is skipping.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(346659540, changed, -1, "ru.dalretra.android.presentation.view.wizard.connection.WizardConnectionIntroScreen.<anonymous>.<anonymous>.<anonymous> (WizardConnectionIntroScreen.kt:100)")
            // колбэк запоминается, пока не изменится обработчик навигации
            composer.startReplaceableGroup(1157296644)
            val navigationChanged = composer.changed(onNavigationEvent)
            var onClick = composer.rememberedValue()
            // Rebuilding when the handler changes keeps the click from calling an outdated
            // onNavigationEvent.
            if (navigationChanged || onClick === Composer.Empty) {
                onClick = { onNavigationEvent(WizardConnectionFlow.Start.INSTANCE) }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            showButtons(onClick as () -> Unit, composer, 0)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
