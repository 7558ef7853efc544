/*
 * Immutable pairing of plugin and connection identifiers with optional company details.
 */
package ru.dalretra.mobile.domain.interactor.ratesync

data class PluginConnection2(
    val id: String,
    val uid: String,
    val name: String?,
    val companyId: String?
)
