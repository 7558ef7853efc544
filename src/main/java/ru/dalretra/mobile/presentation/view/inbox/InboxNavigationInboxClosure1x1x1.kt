/*
 * Turns an inbox event into a push onto the captured navigation stack. A missing-category event
 * picks a payee or transaction route by its reason string, and each of the other two event kinds
 * maps to one fixed route. Every push passes an empty trailing lambda.
 */
package ru.dalretra.mobile.presentation.view.inbox

import unnamed.InboxEvent
import unnamed.MissingCategoryEvent
import unnamed.NavStack
import unnamed.OtherInboxEvent
import unnamed.OtherInboxRoute
import unnamed.PayeeMissingCategoryRoute
import unnamed.TransactionCategoryRoute
import unnamed.TransactionMissingCategoryEvent
import unnamed.TransactionMissingCategoryRoute

internal class InboxNavigationInboxClosure1x1x1(
    private val navStack: NavStack
) : suspend (InboxEvent) -> Unit {
    override suspend fun invoke(event: InboxEvent) {
        when (event) {
            is MissingCategoryEvent -> when (event.reason) {
                "payee_missing_category" -> navStack.push(
                    PayeeMissingCategoryRoute(id = event.id)
                ) {}
                "transaction_missing_category" -> navStack.push(
                    TransactionMissingCategoryRoute(id = event.id)
                ) {}
                else -> {}
            }
            is TransactionMissingCategoryEvent -> navStack.push(
                TransactionCategoryRoute(event.id)
            ) {}
            is OtherInboxEvent -> navStack.push(
                OtherInboxRoute(event.id)
            ) {}
        }
    }
}
