/*
 * Receives a category picker result and hands its filters to the tuner presenter's updateState as
 * a UserSpaceTunerUpdate with 2 as the last argument, where the selections callback passes 0.
 */
package ru.dalretra.mobile.presentation.view.userspace

import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerPresenter
import ru.dalretra.mobile.presentation.presenter.userspacetuner.UserSpaceTunerUpdate
import unnamed.CategoryPickerResult

internal class UserSpaceTunerNavigationUserSpaceTunerClosure2x6x1(
    private val viewModel: UserSpaceTunerPresenter,
) : suspend (CategoryPickerResult) -> Unit {

    override suspend fun invoke(event: CategoryPickerResult) {
        val filters = event.filters
        viewModel.updateState(UserSpaceTunerUpdate(viewModel, filters, 2))
    }
}
