package ru.dalretra.mobile.domain.interactor.plugins

interface PluginLoader {
    suspend fun loadPlugin(title: String, shouldFetchNotYetSupportedCompanies: Boolean): PluginSearchResult
}
