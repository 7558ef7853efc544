package ru.dalretra.mobile.domain.interactor.ratesync

interface RateSyncSource {
    fun getRates(): List<String>

    fun saveRate(plugin: PluginConnection, option: String, description: String)

    suspend fun syncRates(): List<PluginConnection>
}
