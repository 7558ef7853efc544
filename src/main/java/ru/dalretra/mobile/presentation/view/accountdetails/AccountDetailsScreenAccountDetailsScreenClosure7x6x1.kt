/*
 * Adapts the presenter to a function of TimelineItem, so it can be passed where an item-click
 * callback is expected.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter
import unnamed.TimelineItem

internal class AccountDetailsScreenAccountDetailsScreenClosure7x6x1(private val receiver: AccountDetailsPresenter) : (TimelineItem) -> Unit {
    override fun invoke(item: TimelineItem) {
        // Each item goes straight to the presenter, with no checks.
        receiver.onTimelineItemClick(item)
    }
}
