/*
 * Produces a ConnectionSettingsInteractor from a ConnectionSettingsComponent. get() pulls six
 * values from six providers and casts each one: a Repository, a PluginRepository, a PluginBridge,
 * a CoroutineContext, an AnalyticsTracker and an EventBus. The static provide method passes them
 * in that order to createInteractor and throws a NullPointerException if it returns null. All
 * providers are raw, so types are checked only at the casts in get().
 */
package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import kotlin.coroutines.CoroutineContext;
import plugins.AnalyticsTracker;
import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.ConnectionSettingsInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;

public final class PluginConnectionSettingsInteractorFactory implements Provider {
  private final ConnectionSettingsComponent module;

  private final Provider sessionProvider;

  private final Provider repositoryProvider;

  private final Provider pluginProvider;

  private final Provider contextProvider;

  /**
   * Supplies the AnalyticsTracker argument; get() casts its value to that type.
   */
  private final Provider configProvider;

  private final Provider reporterProvider;

  public PluginConnectionSettingsInteractorFactory(ConnectionSettingsComponent module,
      Provider sessionProvider, Provider repositoryProvider,
      Provider pluginProvider, Provider contextProvider,
      Provider configProvider, Provider reporterProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.repositoryProvider = repositoryProvider;
    this.pluginProvider = pluginProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.reporterProvider = reporterProvider;
  }

  /**
   * Takes the six providers in the same order the constructor and get() use. Passing them in
   * another order compiles but makes get() fail with ClassCastException.
   */
  public static PluginConnectionSettingsInteractorFactory create(
      ConnectionSettingsComponent module, Provider sessionProvider,
      Provider repositoryProvider, Provider pluginProvider,
      Provider contextProvider, Provider configProvider,
      Provider reporterProvider) {
    return new PluginConnectionSettingsInteractorFactory(module, sessionProvider, repositoryProvider, pluginProvider, contextProvider, configProvider, reporterProvider);
  }

  public static ConnectionSettingsInteractor providePluginConnectionSettingsInteractor(
      ConnectionSettingsComponent module, Repository session, PluginRepository repository,
      PluginBridge plugin, CoroutineContext context, AnalyticsTracker config, EventBus reporter) {
    // checkNotNullFromProvides turns a null interactor into a NullPointerException instead of
    // returning it.
    return Preconditions.checkNotNullFromProvides(module.createInteractor(session, repository, plugin, context, config, reporter));
  }

  @Override
  public ConnectionSettingsInteractor get() {
    // Arguments are evaluated left to right, so providers are queried session, repository, plugin,
    // context, config, reporter. The first failing provider or cast stops the rest, and
    // createInteractor is not called.
    return providePluginConnectionSettingsInteractor(module, (Repository) sessionProvider.get(), (PluginRepository) repositoryProvider.get(), (PluginBridge) pluginProvider.get(), (CoroutineContext) contextProvider.get(), (AnalyticsTracker) configProvider.get(), (EventBus) reporterProvider.get());
  }
}
