/*
 * Fills the text fields of connection settings from LocalizedStrings and returns a copy with only
 * subscriptionExplanation and subscriptionRequiredText changed. The presenter runs this on every
 * settings value before it caches or shows it.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.PluginConnectionSettings
import ru.dalretra.mobile.presentation.LocalizedStrings

object SettingsLocalizer {

    fun localize(settings: PluginConnectionSettings, strings: LocalizedStrings): PluginConnectionSettings {
        return settings.withLocalizedTexts(strings)
    }

    /**
     * The incoming subscriptionRequiredText is read as a code. "FREE", "PAID" and "TRIAL" each map
     * to their own string key, and any other value becomes null.
     */
    private fun PluginConnectionSettings.withLocalizedTexts(strings: LocalizedStrings): PluginConnectionSettings = copy(
        subscriptionExplanation = if (api == PluginManifest.Api.Nordigen) {
            // Only the Nordigen API gets an explanation. Every other API gets null.
            strings.getString("pluginConnection_subscriptionExplanationNordigen")
        } else {
            null
        },
        subscriptionRequiredText = when (subscriptionRequiredText) {
            "FREE" -> strings.getString("pluginConnection_pluginRequiresSubscription")
            "PAID" -> strings.getString("pluginConnection_pluginRequiresSubscriptionPaid")
            "TRIAL" -> strings.getString("pluginConnection_pluginRequiresSubscriptionTrial")
            else -> null
        }
    )
}
