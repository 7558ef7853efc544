/*
 * Turns an item-callbacks receiver into a one-argument function, so a timeline row can hand a
 * transaction list item to the edit handler as a plain Function1 value.
 */
package ru.dalretra.mobile.presentation.ui.components.timeline

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TimelineItemCallbacks
import unnamed.TransactionListItem

// Bound function reference forwarding to TimelineItemCallbacks.onEdit.
internal class TimelineRowsTimelineRowClosure2(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<TransactionListItem, Unit> {
    /**
     * The item is passed through unchanged, and the receiver is cast on every call, so it must be
     * a TimelineItemCallbacks.
     */
    override fun invoke(item: TransactionListItem) {
        (receiver as TimelineItemCallbacks).onEdit(item)
    }
}
