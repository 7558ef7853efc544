/*
 * Builds the rate-sync interactor and presenter. The interactor combines the repository, plugin
 * repository, localized strings and plugin bridge, and runs on the given dispatcher. The presenter
 * is created in the module's scope and gets its view and interactor assigned as properties after
 * construction.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.ratesync.RateSyncInteractor
import ru.dalretra.mobile.domain.interactor.ratesync.RateSyncSource
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.ratesync.RateSyncActions
import ru.dalretra.mobile.presentation.presenter.ratesync.RateSyncPresenter
import ru.dalretra.mobile.presentation.presenter.ratesync.RateSyncView

class RateSyncModule(
    private val viewInput: RateSyncView,
    private val scope: CoroutineScope,
) {
    /**
     * The dispatcher parameter is passed on as backgroundDispatcher. The result is typed as
     * RateSyncSource, the type the presenter factory takes.
     */
    fun createRateSyncInteractor(
        repository: Repository,
        pluginRepository: PluginRepository,
        resources: LocalizedStrings,
        dispatcher: CoroutineContext,
        pluginManager: PluginBridge,
    ): RateSyncSource = RateSyncInteractor(
        repository = repository,
        pluginRepository = pluginRepository,
        resources = resources,
        backgroundDispatcher = dispatcher,
        pluginManager = pluginManager
    )


    fun createRateSyncPresenter(
        rateSyncInteractor: RateSyncSource,
    ): RateSyncActions = RateSyncPresenter(
        scope = scope
    ).apply {
        // Both properties are set inside apply, so the presenter has its view and interactor
        // before any caller gets it.
        view = viewInput
        interactor = rateSyncInteractor
    }
}
