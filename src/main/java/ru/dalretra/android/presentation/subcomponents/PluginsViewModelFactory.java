/*
 * Builds a PluginsViewModel from a PluginLoader. get() draws the loader from its provider and
 * hands it through newInstance to PluginsModule.providePluginsViewModel, and a null result throws
 * NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.plugins.PluginLoader;
import ru.dalretra.mobile.presentation.presenter.plugins.PluginsViewModel;

public final class PluginsViewModelFactory implements PresenterProvider<PluginsViewModel> {
  private final PluginsModule component;

  /**
   * Supplies the PluginLoader, queried once per get() call.
   */
  private final PresenterProvider<PluginLoader> interactorProvider;

  public PluginsViewModelFactory(PluginsModule component,
      PresenterProvider<PluginLoader> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  public static PluginsViewModelFactory create(PluginsModule component,
      PresenterProvider<PluginLoader> interactorProvider) {
    return new PluginsViewModelFactory(component, interactorProvider);
  }

  public static PluginsViewModel newInstance(PluginsModule component, PluginLoader interactor) {
    // Nothing is cached, so each call yields whatever the module returns for this loader, new or
    // shared.
    return checkNotNull(component.providePluginsViewModel(interactor));
  }

  @Override
  public PluginsViewModel get() {
    return newInstance(component, interactorProvider.get());
  }
}
