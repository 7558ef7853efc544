/*
 * One decoded plugin list entry; an absent user count or subscription flag becomes 0 or false.
 */
package ru.dalretra.android.zenplugin

import kotlinx.serialization.Serializable

@Serializable
internal data class PluginInfoListItem(
    val id: String,
    val company: Long,
    val numberOfCurrentUsers: Int = 0,
    val isSubscriptionRequired: Boolean = false
)
