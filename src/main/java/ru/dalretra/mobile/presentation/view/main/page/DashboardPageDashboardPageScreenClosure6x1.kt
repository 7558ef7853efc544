/*
 * Suspending handler that scrolls the held controller back to the top on any page event, doing
 * nothing while no controller is set.
 */
package ru.dalretra.mobile.presentation.view.main.page

import unnamed.MutableState
import unnamed.PageEvent
import unnamed.ScrollController

internal class DashboardPageDashboardPageScreenClosure6x1(
    private val scrollState: MutableState<ScrollController?>,
) : suspend (PageEvent) -> Unit {

    override suspend fun invoke(event: PageEvent) {
        scrollState.value?.scrollToTop()
    }
}
