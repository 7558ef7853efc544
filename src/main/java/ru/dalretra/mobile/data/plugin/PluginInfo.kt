/*
 * Describes a plugin by id and company, with zero current users and no subscription unless given.
 */
package ru.dalretra.mobile.data.plugin

data class PluginInfo(
        val id: String,
        val company: String,
        val numberOfCurrentUsers: Int = 0,
        val isSubscriptionRequired: Boolean = false
)
