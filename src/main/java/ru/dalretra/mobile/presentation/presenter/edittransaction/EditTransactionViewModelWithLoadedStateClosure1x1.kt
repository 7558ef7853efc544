package ru.dalretra.mobile.presentation.presenter.edittransaction

import kotlinx.coroutines.CoroutineScope

// Coroutine body launched by withLoadedState: runs the block against the captured state.
internal class EditTransactionViewModelWithLoadedStateClosure1x1(
    private val block: suspend (EditTransactionState) -> Unit,
    private val state: EditTransactionState
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is ignored; the block sees only the state captured when the closure was built, not
     * any later state.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        block(state)
    }
}
