/*
 * Receives a chosen space type and calls updateState with a UserSpaceTunerSelection carrying it
 * and 1, the same path as the space callback but with 1 instead of 0.
 */
package ru.dalretra.mobile.presentation.view.userspace

import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerPresenter
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerSelection
import unnamed.SpaceTypeResult

internal class UserSpaceTunerNavigationUserSpaceTunerClosure2x8x1(
    private val viewModel: UserSpaceTunerPresenter,
) : suspend (SpaceTypeResult) -> Unit {

    override suspend fun invoke(event: SpaceTypeResult) {
        val spaceType = event.value
        // Reselecting the current type, compared with equals, leaves the state untouched.
        if (spaceType != viewModel.selectedSpaceType) {
            viewModel.updateState(UserSpaceTunerSelection(viewModel, spaceType, 1))
        }
    }
}
