package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.platform.DateFactory

open class PluginPreferences(val preferences: Preferences) {
    open var shouldShowPopularConnectionPrompts: Boolean
        get() = preferences.get("ZenPluginShouldShowPopularConnectionPrompts") as Boolean? == true
        set(value) {
            preferences.set("ZenPluginShouldShowPopularConnectionPrompts", value)
            preferences.apply()
        }

    open var isConnectionsCollapsed: Boolean
        get() = preferences.get("ZenPluginConnectionsCollapsed") as Boolean? == true
        set(value) {
            preferences.set("ZenPluginConnectionsCollapsed", value)
            preferences.apply()
        }

    open fun isConnectionDeleted(plugin: String): Boolean =
        preferences.get("ZenPluginConnectionDeleted_$plugin") as Boolean? ?: false

    open fun setConnectionDeleted(plugin: String, deleted: Boolean?) {
        // Passing null stores null for the key, which reads back as false.
        preferences.set("ZenPluginConnectionDeleted_$plugin", deleted)
        preferences.apply()
    }

    open fun incrementPromptCount(plugin: String) {
        val value = getPromptState(plugin).first + 1
        // Stored as "<count>_<timestamp>", where the timestamp is whatever DateFactory.now()
        // renders.
        preferences.set("ZenPluginPrompt_$plugin", "${value}_${DateFactory.now()}")
        preferences.apply()
    }

    open fun getPromptState(plugin: String): Pair<Int, Long> =
        (preferences.get("ZenPluginPrompt_$plugin") as String?)
            ?.split("_")
            ?.let {
                // A value without "_" is read as a timestamp with count 1; a missing value gives
                // (0, 0). A malformed number throws.
                if (it.size > 1) Pair(it[0].toInt(), it[1].toLong())
                else Pair(1, it[0].toLong())
            }
            ?: Pair(0, 0L)
}
