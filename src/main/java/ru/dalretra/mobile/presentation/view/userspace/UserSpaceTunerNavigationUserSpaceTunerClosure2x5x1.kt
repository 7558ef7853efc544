/*
 * Receives a selections result and passes its selections to the tuner presenter through
 * updateState, wrapped in a UserSpaceTunerUpdate built from the presenter, the selections and 0.
 */
package ru.dalretra.mobile.presentation.view.userspace

import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerPresenter
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerUpdate
import unnamed.SelectionsResult

internal class UserSpaceTunerNavigationUserSpaceTunerClosure2x5x1(
    private val viewModel: UserSpaceTunerPresenter,
) : suspend (SelectionsResult) -> Unit {

    override suspend fun invoke(event: SelectionsResult) {
        val selections = event.selections
        viewModel.updateState(UserSpaceTunerUpdate(viewModel, selections, 0))
    }
}
