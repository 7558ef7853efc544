package ru.dalretra.mobile.domain.interactor.plugins

/**
 * A company found by the search that no plugin connects yet (PluginListBuilder builds it from a
 * company place with no plugin).
 */
data class NotYetSupportedCompanyVO(
    val companyId: String,
    val title: String,
    val country: String?,
    val numberOfCurrentUsers: Int,
)
