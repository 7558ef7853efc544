/*
 * Opens the terms of use link through the router, the same way the privacy policy handler does.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelOnTermsOfUseClickClosure(
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null or non-String value makes this cast throw.
        val uri = viewModel.settingsInteractor.links.termsOfUseUrl.value as String
        viewModel.router.openUrl(uri)
    }
}
