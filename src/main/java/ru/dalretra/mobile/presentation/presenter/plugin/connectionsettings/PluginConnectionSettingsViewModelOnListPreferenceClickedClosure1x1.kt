/*
 * Opens a picker for a list preference by wrapping the picker data in a PickerAction inside a
 * PickerRoute. It navigates through navigationHost, not the resultHost that the back and connect
 * closures use.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import unnamed.ErrorHandler2
import unnamed.PickerAction
import unnamed.PickerData
import unnamed.PickerRoute

internal class PluginConnectionSettingsViewModelOnListPreferenceClickedClosure1x1(
    private val viewModel: PluginConnectionSettingsViewModel,
    private val pickerData: PickerData
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.viewContext()
        router.navigationHost.navigator.navigate(PickerRoute(PickerAction(pickerData), 5), ErrorHandler2(13))
    }
}
