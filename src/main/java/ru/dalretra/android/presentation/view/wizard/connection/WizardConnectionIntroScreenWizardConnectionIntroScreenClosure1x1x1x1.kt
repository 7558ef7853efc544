/*
 * Composable body that shows the chart and passes it two callbacks: one sets chartAnimationStarted
 * to true and the other sets chartAnimationEnded to true. Each callback is stored in the
 * composer's remembered slot inside its own replaceable group. A callback is rebuilt only when its
 * state object changes or nothing has been stored yet; otherwise recompositions reuse the same
 * lambda instance.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class WizardConnectionIntroScreenWizardConnectionIntroScreenClosure1x1x1x1(
    private val chartAnimationStarted: MutableState<Boolean>,
    private val chartAnimationEnded: MutableState<Boolean>
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the changed flags pass this test and the composer reports skipping, the body isn't
        // run and the earlier output stays.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace markers are written only while a trace is recorded; traceEventEnd below closes
            // this one.
            if (isTraceInProgress()) traceEventStart(-1951127394, changed, -1, "ru.dalretra.android.presentation.view.wizard.connection.WizardConnectionIntroScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (WizardConnectionIntroScreen.kt:85)")
            // колбэки запоминаются, пока не изменится соответствующее состояние
            composer.startReplaceableGroup(1157296644)
            val startedChanged = composer.changed(chartAnimationStarted)
            var onStarted = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on the first composition.
            if (startedChanged || onStarted === Composer.Empty) {
                onStarted = { chartAnimationStarted.value = true }
                composer.updateRememberedValue(onStarted)
            }
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1157296644)
            val endedChanged = composer.changed(chartAnimationEnded)
            var onEnded = composer.rememberedValue()
            if (endedChanged || onEnded === Composer.Empty) {
                onEnded = { chartAnimationEnded.value = true }
                composer.updateRememberedValue(onEnded)
            }
            composer.endReplaceableGroup()
            // The casts are sound because each slot only ever receives the lambdas built above.
            @Suppress("UNCHECKED_CAST")
            showChart(onStarted as () -> Unit, onEnded as () -> Unit, composer, 0)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
