/*
 * Drives a two-step choice, first a plugin connection and then a rate option, caching both lists
 * and both selections in fields. onStart resumes at the first step not yet chosen. Plugins come
 * from interactor.syncRates inside a coroutine on the given scope, while options are read once
 * from interactor.rates and kept. A rate is saved only once both selections exist.
 */
package ru.dalretra.mobile.presentation.presenter.ratesync

import delegates.DelegateFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.ratesync.PluginConnection2
import ru.dalretra.mobile.domain.interactor.ratesync.RateSyncSource

class RateSyncPresenter(private val scope: CoroutineScope) : RateSyncActions {
  var view: RateSyncView? by DelegateFactory.create()
  lateinit var interactor: RateSyncSource

  private var plugins: List<PluginConnection2>? = null
  private var options: List<String>? = null
  private var selectedPlugin: PluginConnection2? = null
  private var selectedOption: String? = null

  override fun onStart() {
    when {
      selectedPlugin == null -> showPlugins()
      selectedOption == null -> showOptions()
      else                   -> view?.showError()
    }
  }

  override fun onSyncClicked() {
    // The let has no safe call, so it can be null: with no cached options the view only gets a
    // progress indicator.
    options.let {
      if (it == null) view?.showProgress()
      else view?.showRates(it)
    }
  }

  override fun onQueryChanged(description: String) {
    selectedPlugin?.let { selectedPlugin ->
      selectedOption?.let { selectedOption ->
        interactor.saveRate(selectedPlugin, selectedOption, description)
        view?.showProgress()
      }
    }
  }

  override fun onCurrencySelected(option: String) {
    selectedOption = option
    view?.showError()
  }

  override fun onRetry() {
    // The return inside the elvis leaves onRetry after showing progress when no plugin list is
    // cached.
    plugins.let { view?.showSyncResults(it ?: return view?.showProgress() ?: Unit) }
  }

  override fun onRatesLoaded(plugin: PluginConnection2) {
    selectedPlugin = plugin
    showOptions()
  }

  private fun showPlugins() = plugins.let {
    if (it != null) view?.showSyncResults(it)
    else {
      scope.launch {
        val ratePlugins = interactor.syncRates()
        // A single plugin is selected right away
        if (ratePlugins.size == 1) {
          selectedPlugin = ratePlugins.first()
          showOptions()
        } else {
          // The list is cached only here, so after a single-plugin result plugins stays null and
          // onRetry shows progress.
          plugins = ratePlugins
          view?.showSyncResults(ratePlugins)
        }
      }
    }
  }

  private fun showOptions() = options.let {
    if (it != null) view?.showRates(it)
    else interactor.rates.also {
      options = it
      view?.showRates(it)
    }
  }
}
