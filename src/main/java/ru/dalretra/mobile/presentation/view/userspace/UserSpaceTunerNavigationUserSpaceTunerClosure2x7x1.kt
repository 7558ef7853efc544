/*
 * Receives a chosen space and calls updateState with a UserSpaceTunerSelection carrying it and 0.
 */
package ru.dalretra.mobile.presentation.view.userspace

import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerPresenter
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerSelection
import unnamed.SpaceResult

internal class UserSpaceTunerNavigationUserSpaceTunerClosure2x7x1(
    private val viewModel: UserSpaceTunerPresenter,
) : suspend (SpaceResult) -> Unit {

    override suspend fun invoke(event: SpaceResult) {
        val space = event.value
        // Choosing the space already selected, compared with equals, triggers no update.
        if (space != viewModel.selectedSpace) {
            viewModel.updateState(UserSpaceTunerSelection(viewModel, space, 0))
        }
    }
}
