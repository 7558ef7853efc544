/*
 * Runs a transaction type change through the interactor as a coroutine block and reacts to the
 * outcome. It either asks the user to confirm, does nothing, or applies the returned draft to the
 * view model.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import unnamed.TransactionDetailsState
import unnamed.TypeChangeAwaiting
import unnamed.TypeChangeIgnored
import unnamed.TypeChangeSuccess

/**
 * Изменить тип транзакции
 * @param type Тип транзакции
 * @param force Принудительная смена типа
 * @param state State модели
 */
internal class TransactionDetailsViewModelChangeTypeClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val type: MoneyObject.Type?,
    private val force: Boolean,
    private val state: TransactionDetailsState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The force flag goes straight to the interactor. An awaiting result opens a confirmation
        // screen for the current state's id. An ignored result leaves everything unchanged.
        when (val newTypeChange = viewModel.interactor.changeType(type, force)) {
            is TypeChangeAwaiting -> viewModel.router().showTypeChangeConfirmation(state.id)
            is TypeChangeIgnored -> return
            is TypeChangeSuccess -> {
                // This local shadows the constructor's type. A null or zero income yields OUTCOME;
                // for example, income 0 and outcome 500 gives OUTCOME. Otherwise a null or zero
                // outcome yields INCOME. Both nonzero gives null.
                val type = when {
                    (newTypeChange.draft.income?.amount?.sign() ?: 0) == 0 -> MoneyObject.Type.OUTCOME
                    (newTypeChange.draft.outcome?.amount?.sign() ?: 0) == 0 -> MoneyObject.Type.INCOME
                    else -> null
                }
                viewModel.applyTypeChange(newTypeChange.draft, newTypeChange.type, type)
            }
        }
    }
}
