/*
 * A stateless function object taking a login and a password; invoking it has no effect.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

internal object PluginConnectionSettingsFragmentShowConnectErrorClosure1x2 : (String, String) -> Unit {
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(login: String, password: String) {
    }
}
