package ru.dalretra.mobile.presentation.view.accountdetails.component

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.ChartRadiusState

internal class AccountDetailsHeaderAccountDetailsHeaderClosure1x1x1(
    private val isClickHint: ChartRadiusState,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Never returns normally; it ends only when the coroutine is cancelled. Each cycle lasts 8000
     * ms (5000 + 3000).
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Flips the hint forever; the click hint is shown longer than the other one.
        while (true) {
            // The delay is read before the flip, so it belongs to the state currently shown.
            val delayMillis = if (isClickHint.value) 5000L else 3000L
            delay(delayMillis)
            isClickHint.value = !isClickHint.value
        }
    }
}
