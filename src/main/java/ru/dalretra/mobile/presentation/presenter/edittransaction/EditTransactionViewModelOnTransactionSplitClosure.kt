/*
 * Replaces the split parts with the given pairs of tag name and amount. Each part copies the
 * original amount with only its value changed, and its title comes from the resolved tags. The
 * split is then enabled and announced.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import app.dalretra.util.Decimal
import unnamed.SplitChanged
import unnamed.SplitPart
import unnamed.SplitTransaction
import unnamed.TransactionFormState

internal class EditTransactionViewModelOnTransactionSplitClosure(
    private val viewModel: EditTransactionViewModel,
    private val parts: List<Pair<String?, Decimal>>
) : suspend (TransactionFormState) -> Unit {

    override suspend fun invoke(state: TransactionFormState) {
        // Nothing happens unless the draft is a split and the form holds split details.
        if (!viewModel.draftHolder.isSplit) return
        val original = state.details as? SplitTransaction ?: return
        val stringResources = viewModel.stringResources
        val withoutTag = stringResources.getString("tag_withoutTag")
        val baseAmount = original.amount
        // Resolve tag titles from the interactor for the tag-name list.
        val resolved = viewModel.interactor.resolveTags(parts.mapNotNull { it.first })
        viewModel.splitTags = resolved
        viewModel.splitState.parts = parts.map { (tagName, amount) ->
            val title = tagName
                ?.let { name -> resolved.firstOrNull { it.name == name } }
                ?.title
                ?: withoutTag
            SplitPart(
                amount = baseAmount.copy(value = amount),
                tagName = tagName,
                title = title
            )
        }.toMutableList()
        viewModel.splitState.enabled = true
        viewModel.notifyChanged(SplitChanged(viewModel, 4))
    }
}
