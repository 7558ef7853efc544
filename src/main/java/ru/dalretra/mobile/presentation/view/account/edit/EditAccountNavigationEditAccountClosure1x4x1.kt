/*
 * Suspending callback that passes each input change on to the edit-account view model, handing
 * over only the change's value.
 */
package ru.dalretra.mobile.presentation.view.account.edit

import ru.dalretra.mobile.presentation.presenter.account.edit.EditAccountViewModel
import unnamed.InputChange

internal class EditAccountNavigationEditAccountClosure1x4x1(
    private val viewModel: EditAccountViewModel,
) : suspend (InputChange) -> Unit {
    override suspend fun invoke(change: InputChange) {
        viewModel.onInputChanged(change.value)
    }
}
