/*
 * Submits a card-type impression for one inbox insight on the interactor's dispatcher.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.service.inbox.model.ImpressionType
import unnamed.InboxInsight

internal class InboxViewModelOnInboxInsightImpressionClosure(
    private val viewModel: InboxViewModel,
    private val insight: InboxInsight,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Source and id come from the insight given when the closure was built.
        val source = insight.source
        val id = insight.id
        val impressionType = ImpressionType.CARD
        val interactor = viewModel.interactor as InboxInteractor
        // withContext suspends the caller until the submit closure finishes on the interactor's
        // dispatcher.
        withContext(
            interactor.dispatcher,
            InboxInteractorSubmitInsightImpressionClosure2(interactor, source, id, impressionType),
        )
    }
}
