/*
 * Handles a tap on the add-cashback action. It asks the view model's interactor whether cashback
 * is already added, then navigates through the view model's router to one of two screens.
 */
package ru.dalretra.mobile.presentation.presenter.cashback.payassistant

import kotlinx.coroutines.CoroutineScope
import unnamed.AddCashbackScreen
import unnamed.CashbackAddedScreen
import unnamed.RouteOptions
import unnamed.ScreenFactory

internal class CashbackPayAssistantViewModelOnAddCashbackClickedClosure(
    private val viewModel: CashbackPayAssistantViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = with(viewModel) {
        val cashbackAdded = interactor.isCashbackAdded()
        // With no cashback added yet the user goes to the add screen; otherwise to the screen for
        // cashback already added.
        if (!cashbackAdded) {
            router.navigator.controller.navigate(ScreenFactory(AddCashbackScreen, 7), RouteOptions(19))
        } else {
            router.navigator.controller.navigate(ScreenFactory(CashbackAddedScreen, 5), RouteOptions(17))
        }
    }
}
