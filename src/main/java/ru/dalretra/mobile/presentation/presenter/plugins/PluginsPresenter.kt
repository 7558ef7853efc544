/*
 * Runs plugin searches for the view on the UI dispatcher and shows the results after the progress
 * animation finishes. Selecting a plugin passes its id to the router. router and interactor must
 * be set before these calls.
 */
package ru.dalretra.mobile.presentation.presenter.plugins

import i.a.a.c.b
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.domain.interactor.plugins.PluginItem
import ru.dalretra.mobile.domain.interactor.plugins.PluginsInteractor
import ru.dalretra.mobile.presentation.ProgressAnimator

class PluginsPresenter(private val uiDispatcher: CoroutineContext) : PluginsPresenterInput {
    lateinit var router: PluginsRouter
    lateinit var interactor: PluginsInteractor

    var view: PluginsViewInput? by b()
    private val progressAnimator: ProgressAnimator = ProgressAnimator(uiDispatcher, object : ProgressAnimator.Listener {
        override fun showProgress() {
            view?.showProgress()
        }

        override fun hideProgress() {
            view?.hideProgress()
        }
    })
    private var searchQuery: String? = null
    private var searchJob: Job? = null

    override fun onPluginSelected(plugin: PluginItem) {
        router.openPlugin(plugin.id)
    }

    override fun onSearchQueryChanged(searchQuery: String) {
        loadPlugins(searchQuery)
    }

    fun loadPlugins(searchQuery: String): Job {
        // A search restarts when the query changed, when no job exists, or when the last job
        // finished. The same query still in flight reuses its job, so the !! below cannot fail.
        if (this.searchQuery != searchQuery || searchJob?.isCompleted != false) {
            this.searchQuery = searchQuery
            searchJob?.cancel()
            searchJob = GlobalScope.launch(uiDispatcher) {
                progressAnimator.reset()
                val plugins = interactor.searchPlugins(searchQuery)
                // This drops results for a replaced query.
                if (this@PluginsPresenter.searchQuery == searchQuery) {
                    progressAnimator.awaitFinish()
                    // A non-empty query with no matches still goes to showPlugins with an empty
                    // list.
                    if (searchQuery.isEmpty() && plugins.isEmpty()) {
                        view?.showEmpty()
                    } else {
                        view?.showPlugins(plugins)
                    }
                }
            }
        }
        return searchJob!!
    }
}
