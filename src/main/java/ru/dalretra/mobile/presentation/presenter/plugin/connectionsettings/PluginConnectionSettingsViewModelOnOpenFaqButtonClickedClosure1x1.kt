/*
 * Opens the FAQ entry named by faqId with the activity from the router's activityHolder; if the
 * holder is not an ActivityHolder, the cast throws.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import unnamed.ActivityHolder
import unnamed.openFaq

internal class PluginConnectionSettingsViewModelOnOpenFaqButtonClickedClosure1x1(
    private val viewModel: PluginConnectionSettingsViewModel,
    private val faqId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.viewContext()
        faqId.openFaq((router.activityHolder as ActivityHolder).activity)
    }
}
