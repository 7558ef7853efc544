/*
 * Describes a plugin's manifest with defaults: build zero, no instructions, user input required on
 * every run, no subscription, Private API. The nested Api enum maps stored strings to API kinds.
 */
package ru.dalretra.mobile.data.plugin

import kotlin.jvm.JvmStatic

data class PluginManifest(
        val id: String,
        val company: String,
        val build: Long = 0,
        val instructions: String? = null,
        val isUserInputRequiredOnEveryRun: Boolean = true,
        val buildType: String? = null,
        val isSubscriptionRequired: Boolean = false,
        val api: Api = Api.Private
) {
    /**
     * Each constant carries the lowercase string that fromValue compares against.
     */
    enum class Api(val value: String) {
        Open("open"),
        Psd2("psd2"),
        Private("private"),
        Nordigen("nordigen");

        companion object {
            // Unknown values fall back to Private; the legacy "public" value maps to Open.
            @JvmStatic
            fun fromValue(value: String?): Api {
                // The comparison is exact and case-sensitive, so "psd2" gives Psd2 but "PSD2"
                // finds no constant and ends as Private, as does null.
                return values().find { it.value == value } ?: if (value == "public") Open else Private
            }
        }
    }
}
