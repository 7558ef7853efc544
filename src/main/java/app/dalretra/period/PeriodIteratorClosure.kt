package app.dalretra.period

import java.util.concurrent.atomic.AtomicReference
import unnamed.pt7
import unnamed.x32

/**
 * Yields every date from the current one up to (not including) the period's end,
 * stepping the shared date forward after each yield.
 */
internal class PeriodIteratorClosure(
    private val date: AtomicReference<x32?>,
    private val period: Period,
) : suspend (pt7) -> Unit {
    override suspend fun invoke(scope: pt7) {
        // The shared date is read again each step, so a null there throws; a start at or past the
        // end yields nothing.
        while ((date.get() as x32) < period.end) {
            scope.a(date.get())
            date.set((date.get() as x32).e(1))
        }
    }
}
