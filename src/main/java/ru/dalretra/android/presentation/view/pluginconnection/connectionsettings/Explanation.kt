/*
 * Holds an explanation's title and text, tagged with one of four Type values.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

data class Explanation(val type: Type, val title: String, val text: String) {
    enum class Type {
        ConnectionsNumber,
        CredentialsNeed,
        Safety,
        KeepData
    }
}
