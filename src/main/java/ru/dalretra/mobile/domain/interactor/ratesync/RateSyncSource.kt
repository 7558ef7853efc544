package ru.dalretra.mobile.domain.interactor.ratesync

interface RateSyncSource {
    val rates: List<String>

    fun saveRate(plugin: PluginConnection2, option: String, description: String)

    suspend fun syncRates(): List<PluginConnection2>
}
