/*
 * Suspending callback that reacts to validation errors by showing a single message through the
 * edit-account view model.
 */
package ru.dalretra.mobile.presentation.view.account.edit

import ru.dalretra.mobile.presentation.presenter.account.edit.EditAccountViewModel
import unnamed.ValidationErrors

internal class EditAccountNavigationEditAccountClosure1x3x1(
    private val viewModel: EditAccountViewModel,
) : suspend (ValidationErrors) -> Unit {
    override suspend fun invoke(errors: ValidationErrors) {
        // Only the first message is shown, and an empty message list makes first() throw.
        viewModel.showError(errors.messages.first())
    }
}
