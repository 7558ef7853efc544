/*
 * Asks bringIntoViewRequester to scroll into view when run as a suspend block; the CoroutineScope
 * it receives is not used.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.components

import kotlinx.coroutines.CoroutineScope
import unnamed.ScrollIntoViewRequester

internal class EditTransactionCommentEditTransactionCommentClosure1x1x1x1x1(
    private val bringIntoViewRequester: ScrollIntoViewRequester
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        bringIntoViewRequester.scrollIntoView()
    }
}
