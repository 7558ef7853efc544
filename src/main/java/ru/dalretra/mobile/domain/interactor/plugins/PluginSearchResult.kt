package ru.dalretra.mobile.domain.interactor.plugins

/**
 * Returned by loadPlugin after each plugin's subscriptionRequired is set for the current user.
 */
data class PluginSearchResult(
    val query: String,
    val plugins: List<PluginVO>,
    val notYetSupportedCompanies: List<NotYetSupportedCompanyVO>
)
