package ru.dalretra.mobile.domain.interactor.inbox

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.Interval

/**
 * Launches the feature activation in the interactor's context.
 * Failures other than cancellation are swallowed.
 */
internal class InboxFeatureInteractorActivateIfEligibleClosure2(
    private val interactor: InboxFeatureInteractor,
    private val isOnboarding: Boolean,
    private val preferences: List<Interval>,
) : suspend (CoroutineScope) -> Job {

    /**
     * The returned Job is not awaited here, so the caller decides whether to join or cancel the
     * activation.
     */
    override suspend fun invoke(scope: CoroutineScope): Job = scope.launch(interactor.context) {
        try {
            interactor.featureService.activate(preferences, isOnboarding)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // activation errors are ignored
        }
    }
}
