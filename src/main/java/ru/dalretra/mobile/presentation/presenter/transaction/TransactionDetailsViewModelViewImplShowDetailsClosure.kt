/*
 * Loads the details for a source through the interactor and copies five info blocks onto view
 * model fields. It then builds a TransactionDetailsState from the details, from formatted strings
 * and from parts of the current state. The state runs through prepareState and then finalizeState
 * before being emitted on stateFlow. Linked items, linked title and linked selection carry over
 * from the current state only when the details have a linkedId. The journal always carries over.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import app.dalretra.util.SignDisplay
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import unnamed.AmountDisplayMapper
import unnamed.TransactionDetailsSource
import unnamed.TransactionDetailsState
import unnamed.ValueHolder

/**
 * Установить новое состояние вью детализации транзакции
 * @param transactionDetails Source транзакции
 */
internal class TransactionDetailsViewModelViewImplShowDetailsClosure(
    private val viewImpl: TransactionDetailsViewModel.ViewImpl,
    private val transactionDetails: TransactionDetailsSource
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = viewImpl.viewModel
        // The details are fetched before any field is written, so the fields and the state below
        // come from the same result.
        val details = viewModel.interactor.getTransactionDetails(transactionDetails)

        // These five values are written onto the view model itself, outside the state object.
        viewModel.run {
            dateInfo = details.dateInfo
            exchangeInfo = details.exchangeInfo
            payeeInfo = details.payeeInfo
            recipientInfo = details.recipientInfo
            extraInfo = details.extraInfo
        }

        // Набор действий выбирается по порядковому номеру типа операции
        fun getAvailableActions(type: MoneyObject.Type) =
            when (type.ordinal) {
                // Ordinals 0 and 1 get copy, split and delete.
                0, 1 -> listOf(TransactionDetailsAction.COPY, TransactionDetailsAction.SPLIT, TransactionDetailsAction.DELETE)
                // Ordinals 2 and 3 get copy and delete only.
                2, 3 -> listOf(TransactionDetailsAction.COPY, TransactionDetailsAction.DELETE)
                // Ordinal 4 puts debt return first. Any other ordinal throws, so a new
                // MoneyObject.Type constant needs a branch here.
                4 -> listOf(TransactionDetailsAction.RETURN_DEBT, TransactionDetailsAction.COPY, TransactionDetailsAction.DELETE)
                else -> throw NoWhenBranchMatchedException()
            }

        // The arguments are positional, so their order must match the constructor. With a null
        // linkedId, the linked items and title become null and the selection becomes false. The
        // exchange rate text exists only for TRANSFER, with both amounts formatted without a sign.
        val state = TransactionDetailsState(
            details.id,
            details.type,
            details.dateInfo.date,
            viewModel.dateFormatter.format(details.dateInfo.date),
            details.title,
            getAvailableActions(details.type),
            details.linkedId,
            if (details.linkedId != null) viewModel.state().value?.linkedItems else null,
            if (details.linkedId != null) viewModel.state().value?.linkedTitle else null,
            if (details.linkedId != null) viewModel.state().value?.isLinkedSelected ?: false else false,
            details.isEditable,
            details.exchangeInfo?.takeIf { details.type == MoneyObject.Type.TRANSFER }?.let { exchangeRate ->
                viewModel.resources.format(
                    "transactionDetails_exchangeRate",
                    ValueHolder.format(exchangeRate.fromAmount, signDisplay = SignDisplay.NEVER, formatterProvider = viewModel.amountFormatter),
                    ValueHolder.format(exchangeRate.toAmount, signDisplay = SignDisplay.NEVER, formatterProvider = viewModel.amountFormatter)
                )
            },
            null,
            details.income?.let { AmountDisplayMapper.map(it, viewModel.amountFormatter) },
            details.incomeChange,
            details.incomeChange?.let { ValueHolder.format(it, formatterProvider = viewModel.amountFormatter, signDisplay = SignDisplay.EXCEPT_ZERO) },
            details.amountInMainCurrency,
            details.amountInMainCurrency?.let {
                // The amount is formatted without a sign and then wrapped in the resource
                // template.
                viewModel.resources.format(
                    "transactionDetails_amountInMainCurrency",
                    ValueHolder.format(it, formatterProvider = viewModel.amountFormatter, signDisplay = SignDisplay.NEVER)
                )
            },
            null,
            details.fee,
            details.fee?.let { ValueHolder.format(it, formatterProvider = viewModel.amountFormatter) },
            null,
            details.paid,
            details.paid.let { ValueHolder.format(it, formatterProvider = viewModel.amountFormatter) },
            AmountDisplayMapper.map(details.paidDisplay, viewModel.amountFormatter),
            details.debt,
            details.debt.let { ValueHolder.format(it, formatterProvider = viewModel.amountFormatter) },
            AmountDisplayMapper.map(details.debtDisplay, viewModel.amountFormatter),
            details.debtChange,
            null,
            details.splitItems.map { splitItem ->
                if (splitItem.isRefund) {
                    // For a refund item, the tag is wrapped in the refund template taken from
                    // viewImpl's resources, not the view model's.
                    splitItem.copy(
                        tag = viewImpl.resources.format(
                            "transactionDetails_refundTag",
                            splitItem.tag
                        )
                    )
                } else {
                    // Non-refund items pass through unchanged.
                    splitItem
                }
            },
            emptyList(),
            viewModel.state().value?.journal,
            details.debtDirection,
            false,
            false
        )
        // Preparation must come before finalization, because finalizeState receives the prepared
        // result.
        val preparedState = viewModel.prepareState(state)
        val finalState = viewModel.finalizeState(preparedState)
        // tryEmit does not suspend, so this block ends right after handing over the state.
        viewModel.stateFlow.tryEmit(finalState)
    }
}
