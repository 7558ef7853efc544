/*
 * Immutable plugin row built by PluginListBuilder from a plugin record and its company place.
 */
package ru.dalretra.mobile.domain.interactor.plugins

data class PluginVO(
    val id: String,
    val title: String,
    val country: String?,
    val numberOfCurrentUsers: Int,
    val companyId: String,
    val isSubscriptionRequired: Boolean,
)
