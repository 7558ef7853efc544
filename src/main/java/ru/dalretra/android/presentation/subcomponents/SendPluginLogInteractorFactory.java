/*
 * Assembles a PluginLogSender from four provider-supplied inputs (a Repository, a
 * PluginRepository, a CoroutineContext and a PluginBridge) by calling
 * SendPluginLogModule.provideSendPluginLogInteractor. Providers are kept as given and resolved
 * only within get(), once each per call and in that order. Its output type matches the interactor
 * provider that SendPluginLogPresenterFactory takes, so the two can be chained. A null module
 * result fails in newInstance with NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.sendpluginlog.PluginLogSender;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;

public final class SendPluginLogInteractorFactory implements PresenterProvider<PluginLogSender> {
  private final SendPluginLogModule component;

  /**
   * Supplies the Repository passed first to the module.
   */
  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<PluginRepository> repositoryProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  /**
   * Supplies the PluginBridge passed last to the module.
   */
  private final PresenterProvider<PluginBridge> pluginInfoProvider;

  public SendPluginLogInteractorFactory(SendPluginLogModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<PluginRepository> repositoryProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<PluginBridge> pluginInfoProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
    this.pluginInfoProvider = pluginInfoProvider;
  }

  public static SendPluginLogInteractorFactory create(SendPluginLogModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<PluginRepository> repositoryProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<PluginBridge> pluginInfoProvider) {
    return new SendPluginLogInteractorFactory(component, modelProvider, repositoryProvider, contextProvider,
        pluginInfoProvider);
  }

  public static PluginLogSender newInstance(SendPluginLogModule component, Repository model,
      PluginRepository repository, CoroutineContext context, PluginBridge pluginInfo) {
    // Returns the module's object itself once checked, with no wrapping.
    return checkNotNull(component.provideSendPluginLogInteractor(model, repository, context, pluginInfo));
  }

  @Override
  public PluginLogSender get() {
    return newInstance(component, modelProvider.get(), repositoryProvider.get(), contextProvider.get(),
        pluginInfoProvider.get());
  }
}
