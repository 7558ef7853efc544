/*
 * Turns each inbox event into a view state, logs an inbox view event once, and then pushes the
 * state to the view model. An insights event hides the inbox, a none event shows loading, and a
 * data update becomes either an empty state or a content state. The impression flag lives on the
 * view model, so it is shared by every call of this closure.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import unnamed.Analytics
import unnamed.InboxContent
import unnamed.InboxDataUpdate
import unnamed.InboxEmpty
import unnamed.InboxEvent
import unnamed.InboxHidden
import unnamed.InboxInsightsEvent
import unnamed.InboxLoading
import unnamed.InboxNone
import unnamed.ListLoaded
import unnamed.ListStateMapper
import unnamed.ViewStateUpdate2

internal class InboxViewModelObserveInboxClosure(
    private val viewModel: InboxViewModel,
) : suspend (InboxEvent) -> Unit {

    override suspend fun invoke(event: InboxEvent) {
        val state = when (event) {
            is InboxInsightsEvent -> InboxHidden
            InboxNone -> InboxLoading
            is InboxDataUpdate -> {
                val cardsState = ListStateMapper.map(event.cardsState)
                val insightsState = ListStateMapper.map(event.insightsState)
                // Empty only when both lists are loaded with zero items. If cards are loaded empty
                // but insights are not loaded yet, the result is content.
                val listsEmpty = (cardsState as? ListLoaded)?.items?.isEmpty() == true &&
                    (insightsState as? ListLoaded)?.items?.isEmpty() == true
                if (listsEmpty) InboxEmpty(event.error) else InboxContent(cardsState, insightsState)
            }
        }

        // The inbox view is reported once, on the first state that is not hidden.
        if (!viewModel.impressionSent && state !is InboxHidden) {
            // The flag is set on the shared view model, so later events skip this block.
            viewModel.impressionSent = true
            // Ids come only from a content state: card ids first, then insight ids, each only if
            // that list is loaded. Other states log an empty list.
            val cardIds = when (state) {
                is InboxContent -> kotlin.collections.a.p0(
                    buildList {
                        (state.cardsState as? ListLoaded)?.items?.forEach { add(it.id) }
                        (state.insightsState as? ListLoaded)?.items?.forEach { add(it.id) }
                    },
                )
                is InboxEmpty, InboxHidden, InboxLoading -> emptyList()
            }
            val analytics: Analytics = viewModel.analytics
            analytics.log(
                event = "inbox.view",
                params = mapOf("cards" to cardIds),
            )
        }
        // Runs for every event, after any analytics logging.
        viewModel.update(ViewStateUpdate2(state, 7))
    }
}
