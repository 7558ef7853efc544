/*
 * Builds the plugin loader and its view model. Both share the module's scope, and the view model
 * also takes the enabled flag given to the module and becomes the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.plugins.PluginLoader
import ru.dalretra.mobile.domain.interactor.plugins.PluginsInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.plugins.PluginsViewModel

class PluginsModule(private val scope: CoroutineScope, private val enabled: Boolean) {
    fun providePluginsInteractor(
        repository: Repository,
        pluginRepository: PluginRepository,
        dispatcher: CoroutineContext
    ): PluginLoader = PluginsInteractor(
        scope = scope,
        repository = repository,
        pluginRepository = pluginRepository,
        backgroundContext = dispatcher
    )

    fun providePluginsViewModel(interactor: PluginLoader) =
        PluginsViewModel(scope = scope, interactor = interactor, enabled = enabled).also { viewModel ->
            (interactor as PluginsInteractor).output = viewModel
        }
}
