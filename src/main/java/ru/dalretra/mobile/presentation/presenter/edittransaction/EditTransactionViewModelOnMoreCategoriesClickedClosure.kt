/*
 * Opens the tag picker so more categories can be chosen: it collects the ids of the presenter's
 * selected tag items and asks the interactor for a context transaction built from the state. It
 * also derives the money object type, then navigates to the picker in multiple-selection mode.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerViewModel
import unnamed.Debt
import unnamed.EditTransactionScreenState
import unnamed.ScreenOptions
import unnamed.TagPickerDestination
import unnamed.TagPickerParams

internal class EditTransactionViewModelOnMoreCategoriesClickedClosure(
    private val presenter: EditTransactionPresenter
) : suspend (EditTransactionScreenState) -> Unit {

    override suspend fun invoke(state: EditTransactionScreenState) {
        val usedTagIds = presenter.tagItems
            .filter { it.selected }
            .map { it.id }
        val contextTransaction = presenter.interactor.getContextTransaction(presenter.toTransaction(state))
        val effects = presenter.effects
        val kind = state.kind
        // Only Debt kinds supply a direction; for Regular and Transfer, null goes to
        // toMoneyObjectType along with the transaction type.
        val direction = if (kind is Debt) kind.direction else null
        val objectType: MoneyObject.Type = presenter.toMoneyObjectType(state.type, direction)
        val navigator = effects.navigator
        // Tags already selected become the initial selection, and the picker hides its used-tags
        // section.
        val params = TagPickerParams(
            mode = TagPickerViewModel.Mode.MULTIPLE_SELECTION,
            objectType = objectType,
            contextTransaction = contextTransaction,
            initialSelection = kotlin.collections.a.f1(usedTagIds),
            hideUsedTagsSection = true
        )
        navigator.router.navigate(TagPickerDestination(params, 0), ScreenOptions(23))
    }
}
