/*
 * Records an insight impression through the interactor's inbox service when run as a suspending
 * block in a coroutine scope.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.inbox.model.ImpressionType

internal class InboxInteractorSubmitInsightImpressionClosure2(
    private val interactor: InboxInteractor,
    private val providerId: String,
    private val insightId: String,
    private val impression: ImpressionType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only insightId reaches the service, and the scope argument is not touched.
        interactor.inboxService.insights.recordImpression(insightId)
    }
}
