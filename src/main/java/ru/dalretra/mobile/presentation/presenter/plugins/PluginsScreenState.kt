package ru.dalretra.mobile.presentation.presenter.plugins

import ru.dalretra.mobile.domain.interactor.plugins.NotYetSupportedCompanyVO
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO

/**
 * What the bank list screen shows: the query, the banks found for it (plugins) and the companies
 * no plugin connects yet; searchResult is null until the first search returns.
 */
data class PluginsScreenState(
    val query: String = "",
    val isLoading: Boolean = false,
    val isManualAddAvailable: Boolean = false,
    val isNoBankInList: Boolean = false,
    val searchResult: SearchResult? = null,
) {
    data class SearchResult(
        val banksList: List<PluginVO>,
        val companiesList: List<NotYetSupportedCompanyVO>,
    )
}
