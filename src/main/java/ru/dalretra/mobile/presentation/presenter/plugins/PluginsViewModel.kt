package ru.dalretra.mobile.presentation.presenter.plugins

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plugins.PluginCallback
import ru.dalretra.mobile.domain.interactor.plugins.PluginLoader

/**
 * Bank list of the plugins screen: each query is searched through the interactor, a newer query
 * cancels the search of the older one. enabled allows adding an account by hand (then companies
 * without a plugin are listed too). The interactor calls onDone when its plugin cache changed,
 * and the current query is searched again.
 */
class PluginsViewModel(
    private val scope: CoroutineScope,
    private val interactor: PluginLoader,
    private val enabled: Boolean,
) : PluginCallback {

    private val _state = MutableStateFlow(PluginsScreenState(isManualAddAvailable = enabled, isNoBankInList = enabled))
    val state: StateFlow<PluginsScreenState> = _state

    private val query = MutableStateFlow<String?>(null)

    private var reloadJob: Job? = null

    fun start() {
        scope.launch {
            query.filterNotNull().collectLatest { load(it) }
        }
    }

    fun search(query: String) {
        if (query != this.query.value) reloadJob?.cancel()
        this.query.value = query
    }

    override fun onDone() {
        val current = query.value ?: return
        reloadJob?.cancel()
        reloadJob = scope.launch { load(current) }
    }

    private suspend fun load(query: String) {
        _state.value = _state.value.copy(query = query, isLoading = true)
        val result = interactor.loadPlugin(query, enabled)
        _state.value = _state.value.copy(
            isLoading = false,
            searchResult = PluginsScreenState.SearchResult(result.plugins, result.notYetSupportedCompanies),
        )
    }
}
