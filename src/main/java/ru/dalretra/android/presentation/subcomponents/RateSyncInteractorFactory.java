/*
 * Supplies a RateSyncSource by gathering five dependencies on each get(): a Repository,
 * PluginRepository, LocalizedStrings, CoroutineContext and PluginBridge. It passes them, with the
 * RateSyncModule, to createRateSyncInteractor through the static provide method. That method
 * throws a NullPointerException if the module returns null. Nothing is cached, so each call asks
 * all five providers and the module afresh.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.ratesync.RateSyncSource;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class RateSyncInteractorFactory implements PresenterProvider<RateSyncSource> {
  private final RateSyncModule component;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<PluginRepository> repositoryProvider;

  /**
   * Holds the LocalizedStrings provider; its value becomes the presentationContext argument, third
   * after the model and the plugin repository.
   */
  private final PresenterProvider<LocalizedStrings> presentationContextProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  private final PresenterProvider<PluginBridge> pluginProvider;

  public RateSyncInteractorFactory(RateSyncModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<PluginRepository> repositoryProvider,
      PresenterProvider<LocalizedStrings> presentationContextProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<PluginBridge> pluginProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.repositoryProvider = repositoryProvider;
    this.presentationContextProvider = presentationContextProvider;
    this.contextProvider = contextProvider;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public RateSyncSource get() {
    // Providers are asked left to right, modelProvider first and pluginProvider last; if, say,
    // repositoryProvider throws, the three later providers and the module are never called.
    return provideRateSyncInteractor(component, modelProvider.get(), repositoryProvider.get(), presentationContextProvider.get(), contextProvider.get(), pluginProvider.get());
  }

  public static RateSyncInteractorFactory create(RateSyncModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<PluginRepository> repositoryProvider,
      PresenterProvider<LocalizedStrings> presentationContextProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<PluginBridge> pluginProvider) {
    return new RateSyncInteractorFactory(component, modelProvider, repositoryProvider, presentationContextProvider, contextProvider, pluginProvider);
  }

  /**
   * Parameter order must match createRateSyncInteractor, since the values are passed through
   * unchanged in this order.
   */
  public static RateSyncSource provideRateSyncInteractor(RateSyncModule instance, Repository model,
      PluginRepository repository, LocalizedStrings presentationContext,
      CoroutineContext coroutineContext, PluginBridge pluginBridge) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createRateSyncInteractor(model, repository, presentationContext, coroutineContext, pluginBridge));
  }
}
