/*
 * Checks whether the sync settings log has a record at index 0, then passes that flag to
 * updateSendLogVisibility in the fragment's lifecycle scope.
 */
package ru.dalretra.android.presentation.view.pluginconnection.syncsettings

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncSettings
import app.binding2.FragmentPluginSyncSettingsBinding

internal class PluginSyncSettingsFragmentShowSettingsScreenClosure6(
    private val settings: PluginSyncSettings,
    private val fragment: PluginSyncSettingsFragment,
    private val binding: FragmentPluginSyncSettingsBinding,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only index 0 is checked; null there means there is no log to send.
        val existLastErrorLog = settings.log.recordAt(0) != null
        // The view update is sent to the main dispatcher, since Android views must be changed on
        // the main thread.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.updateSendLogVisibility(binding, existLastErrorLog)
        }
    }
}
