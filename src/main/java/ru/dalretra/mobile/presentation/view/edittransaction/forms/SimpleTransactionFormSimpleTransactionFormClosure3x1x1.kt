package ru.dalretra.mobile.presentation.view.edittransaction.forms

import app.dalretra.util.Decimal
import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.FullUpdate
import unnamed.SplitItem
import unnamed.SplitSyncEffect
import unnamed.ValueHolder

class SimpleTransactionFormSimpleTransactionFormClosure3x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<String, Unit> {
    /**
     * Toggles a participant by name and keeps the split items in step with the selection,
     * preserving the total amount.
     */
    override fun invoke(name: String) {
        val receiver = this.receiver as EditTransactionPresenter
        val splitState = receiver.splitItems
        // An unknown name leaves selected false and participant null, so no item changes, but both
        // updates below still run.
        val participant = receiver.participants.firstOrNull { p -> p.name == name }
        val selected = participant?.isSelected == true
        receiver.participants = receiver.participants.map { p ->
            if (p.name == name) p.copy(isSelected = !selected) else p
        }
        if (selected) {
            // Deselected: find which item belongs to this participant and free up its amount
            val leavingItem = splitState.items.find { it.name == name }
            val freedAmount: Decimal = leavingItem?.amount?.value ?: Decimal.ZERO
            // The leaving item's holder is taken before filtering so a fallback item can reuse it;
            // otherwise the first item's holder is used.
            val template: ValueHolder? = leavingItem?.amount ?: splitState.items.firstOrNull()?.amount
            splitState.items = splitState.items.filter { it.name != name }
            // With no items left and a template, the list always holds exactly one unnamed item
            // carrying the freed amount.
            if (splitState.items.isEmpty() && template != null) {
                // Last participant deselected — create a default item carrying the freed amount
                splitState.items = listOf(SplitItem(amount = template.copy(value = freedAmount), name = null, comment = splitState.defaultTitle()))
            } else if (freedAmount != Decimal.ZERO && splitState.items.isNotEmpty()) {
                // Redistribute freed amount to the first (now main) item
                val items = splitState.items.toMutableList()
                // Example: items A 70 and B 30, B deselected, A becomes 100.
                items[0] = items[0].copy(amount = items[0].amount.copy(value = items[0].amount.value + freedAmount))
                splitState.items = items.toList()
            }
        } else if (participant != null) {
            // Selected: assign the only unnamed item, or add a new split at the end
            val comment = participant.comment
            // singleOrNull gives null when two or more items are unnamed, so that case falls
            // through to appending a new item.
            val nonameItem = splitState.items.singleOrNull { it.name == null }
            if (nonameItem != null) {
                // Replaces only the unnamed item in place; the other items are kept.
                splitState.items = splitState.items.map {
                    if (it === nonameItem) SplitItem(amount = nonameItem.amount, name = participant.name, comment = comment) else it
                }
            } else {
                // Create a new empty split using the first item's amount holder as template
                val template = splitState.items.firstOrNull()?.amount
                // Nothing is added when there are no items to copy a holder from.
                if (template != null) {
                    splitState.items = splitState.items + SplitItem(
                            amount = template.copy(value = Decimal.ZERO),
                            name = participant.name,
                            comment = comment
                        )
                }
            }
        }
        // Post the redraw before the sync effect so the effect sees the updated participants and
        // items.
        receiver.post(FullUpdate(receiver, 0))
        receiver.update(SplitSyncEffect(receiver, 0))
    }
}
