/*
 * When invoked with a PluginException, it hides the fragment's loading indicator; the exception's
 * contents are not read.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

import ru.dalretra.mobile.domain.plugin.PluginException

internal class PluginConnectionSettingsFragmentShowConnectErrorClosure1x1(
    private val fragment: PluginConnectionSettingsFragment,
) : (PluginException) -> Unit {
    override fun invoke(exception: PluginException) {
        fragment.hideLoading()
    }
}
