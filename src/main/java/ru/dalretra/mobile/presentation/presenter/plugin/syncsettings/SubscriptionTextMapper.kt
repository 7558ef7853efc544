/*
 * Replaces the raw subscription code in PluginSyncSettings with localized display text, adds an
 * explanation for Nordigen plugins, and returns a new copy.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncSettings
import ru.dalretra.mobile.presentation.LocalizedStrings

object SubscriptionTextMapper {

    fun withSubscriptionTexts(
        settings: PluginSyncSettings,
        resources: LocalizedStrings
    ): PluginSyncSettings {
        // Non-Nordigen APIs get null, which clears any explanation set earlier.
        val subscriptionExplanation = if (settings.api == PluginManifest.Api.Nordigen) {
            resources.getString("pluginConnection_subscriptionExplanationNordigen")
        } else {
            null
        }

        // Example: "PAID" becomes the paid-subscription string. Any other value, including null or
        // text that is already localized, maps to null, so the mapping applies only to raw codes.
        val subscriptionText = when (settings.subscriptionRequiredText) {
            "FREE" -> resources.getString("pluginConnection_pluginRequiresSubscription")
            "PAID" -> resources.getString("pluginConnection_pluginRequiresSubscriptionPaid")
            "TRIAL" -> resources.getString("pluginConnection_pluginRequiresSubscriptionTrial")
            else -> null
        }

        return settings.copy(
            subscriptionExplanation = subscriptionExplanation,
            subscriptionRequiredText = subscriptionText
        )
    }
}
