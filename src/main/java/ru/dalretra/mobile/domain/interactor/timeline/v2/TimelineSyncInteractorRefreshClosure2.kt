package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.Failure
import unnamed.Result
import unnamed.Success

/**
 * Each call runs at most one collect and one sync. Every exception except cancellation is swallowed,
 * so the caller always gets Success unless the collector returns a Failure.
 */
internal class TimelineSyncInteractorRefreshClosure2(
    private val interactor: TimelineSyncInteractor,
) : suspend (CoroutineScope) -> Result<Unit> {

    // Collects at most every 10 seconds (otherwise waits a second), syncs at most every 30 seconds.
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> = try {
        val nowFast = interactor.currentTime().epochMilliseconds
        if (nowFast - interactor.lastFastTime > 10_000L) {
            // The timestamp is updated before collecting, so a failed or slow collect still waits
            // 10 seconds before retrying.
            interactor.lastFastTime = interactor.currentTime().epochMilliseconds
            val collectorResult = interactor.deletedTransactionCollector.collect()
            if (collectorResult is Failure) return collectorResult
        } else {
            delay(1_000L)
        }

        val nowSlow = interactor.currentTime().epochMilliseconds
        if (nowSlow - interactor.lastSlowTime > 30_000L) {
            // The timestamp is set before sync, so a throwing sync is not retried for 30 seconds.
            interactor.lastSlowTime = interactor.currentTime().epochMilliseconds
            interactor.sync()
        }
        Success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Success(Unit)
    }
}
