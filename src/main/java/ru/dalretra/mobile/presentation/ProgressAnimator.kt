/*
 * Debounces a progress indicator. start launches a coroutine that calls onShow only if still
 * running after startDelay. stop cancels that coroutine and, if the indicator is visible, keeps it
 * shown until stopDelay has passed since it appeared before calling onHide. The flags and
 * startTime are shared between the two calls, so a stop before the start delay ends prevents any
 * show.
 */
package ru.dalretra.mobile.presentation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.dalretra.mobile.platform.PlatformDate

class ProgressAnimator(
    private val scope: CoroutineScope,
    val delegate: Listener
) {
    private val startDelay = 150L
    private val stopDelay = 150L

    var isRunning = false
        private set
    private var isVisible = false
    private var job: Job? = null
    private var startTime: PlatformDate? = null

    fun start() {
        isRunning = true
        if (job == null || job!!.isCompleted) {
            job = scope.launch {
                if (isRunning && !isVisible) {
                    delay(startDelay)
                }
                if (isRunning && !isVisible) {
                    startTime = PlatformDate()
                    isVisible = true
                    delegate.onShow()
                }
            }
        }
    }

    suspend fun stop() {
        isRunning = false
        job?.cancel()
        job = null
        if (isVisible) {
            val now = PlatformDate()
            val start = startTime ?: now
            // wait out what is left of stopDelay, counted from the moment the progress was shown
            val delay = minOf(stopDelay, stopDelay - (now.timeMillis - start.timeMillis))
            // If it was shown 40 ms ago, this waits 110 ms. If it was shown 200 ms ago, the value
            // is -50, so there is no wait.
            if (delay >= 0L) {
                delay(delay)
            }
            // This is rechecked after suspending because start may have run again in the meantime.
            if (isVisible && !isRunning) {
                isVisible = false
                delegate.onHide()
            }
        }
    }

    interface Listener {
        fun onShow()
        fun onHide()
    }
}
