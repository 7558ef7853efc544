/*
 * Navigates to the top-categories route when invoked, passing an empty trailing lambda to the
 * navigation stack's navigate call.
 */
package ru.dalretra.mobile.presentation.view.inbox.insight.topcategories

import unnamed.NavStack
import unnamed.TopCategoriesRoute

internal class TopCategoriesInsightNavigationTopCategoriesInsightClosure1x1x1(
    private val navStack: NavStack,
) : (() -> Unit) {
    override fun invoke() {
        navStack.navigate(view = TopCategoriesRoute.TOP_CATEGORIES) {}
    }
}
