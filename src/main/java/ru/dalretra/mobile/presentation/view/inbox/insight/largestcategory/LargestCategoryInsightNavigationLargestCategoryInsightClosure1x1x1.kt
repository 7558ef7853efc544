/*
 * Navigates to the largest-category insight route when invoked, passing an empty trailing lambda
 * to the navigation stack's navigate call.
 */
package ru.dalretra.mobile.presentation.view.inbox.insight.largestcategory

import unnamed.InsightRoute
import unnamed.NavStack

internal class LargestCategoryInsightNavigationLargestCategoryInsightClosure1x1x1(
    private val navStack: NavStack,
) : (() -> Unit) {
    override fun invoke() {
        navStack.navigate(view = InsightRoute.LARGEST_CATEGORY) {}
    }
}
