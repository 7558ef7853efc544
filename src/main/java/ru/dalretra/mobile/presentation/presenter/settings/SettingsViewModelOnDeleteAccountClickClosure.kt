/*
 * Opens the delete-account screen from a coroutine by building a screen factory and a result
 * handler and passing both to the delete-account navigator; no view model state is read or
 * changed.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import unnamed.DeleteAccountScreen
import unnamed.ResultHandler
import unnamed.ScreenFactory

/**
 * Пользователь перешел к удалению аккаунта.
 */
internal class SettingsViewModelOnDeleteAccountClickClosure(
    private val viewModel: SettingsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val deleteAccountNavigation = viewModel.router().deleteAccountNavigation
        val screenFactory = ScreenFactory(DeleteAccountScreen, 24)
        val resultHandler = ResultHandler(0)
        deleteAccountNavigation.navigator.navigate(screenFactory, resultHandler)
    }
}
