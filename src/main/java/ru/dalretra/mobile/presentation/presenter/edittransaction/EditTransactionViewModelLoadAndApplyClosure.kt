/*
 * Loads transaction data from the source, turns it into view state, optionally restores split tags
 * and split mode, then applies the state. The state sits in an AtomicReference, so the
 * SplitStateUpdate published partway through holds the same container that the final apply reads
 * from.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class EditTransactionViewModelLoadAndApplyClosure(
    private val viewModel: EditTransactionViewModel,
    private val source: EditTransactionSource,
    private val isNew: Boolean,
    private val splitTagIds: List<String>,
    private val splitIsEnabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val state = AtomicReference<EditTransactionViewState?>(viewModel.interactor.load(source).let {
            viewModel.toState(it, isNew)
        })
        // Split tags are restored only when the main field is a Transaction; a debt or transfer
        // skips them.
        if (splitTagIds.isNotEmpty()) {
            val transaction = state.get()!!.mainField as? Transaction
            if (transaction != null) {
                viewModel.applySplitTags(viewModel.interactor.loadTags(splitTagIds), transaction.splitItems)
            }
        }
        if (splitIsEnabled) {
            viewModel.splitState.isEnabled = true
        }
        // withSplit runs only when either split input was given. It runs after isEnabled is set,
        // so it sees the flag.
        if (splitTagIds.isNotEmpty() || splitIsEnabled) {
            state.set(viewModel.withSplit(state.get()!!))
            viewModel.publish(SplitStateUpdate(state))
        }
        viewModel.applyState(state.get()!!, closeSatellite = true, resetFields = true, resetCurrencyConversions = true)
    }
}
