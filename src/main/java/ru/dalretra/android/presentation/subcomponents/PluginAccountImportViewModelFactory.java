/*
 * Yields a PluginAccountImportViewModel. get() reads an AccountImportView from interactorProvider
 * and a LocalizedStrings from routerProvider. It passes them with an AccountImportComponent to the
 * static provide method, which calls createViewModel on that component and rejects a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportView;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.PluginAccountImportViewModel;

public final class PluginAccountImportViewModelFactory implements Provider {
  /**
   * Typed as AccountImportComponent although named module; it is the object whose createViewModel
   * builds the result.
   */
  private final AccountImportComponent module;

  private final Provider interactorProvider;

  /**
   * Supplies the LocalizedStrings argument; get() casts its value to that type.
   */
  private final Provider routerProvider;

  public PluginAccountImportViewModelFactory(AccountImportComponent module,
      Provider interactorProvider, Provider routerProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.routerProvider = routerProvider;
  }

  public static PluginAccountImportViewModelFactory create(AccountImportComponent module,
      Provider interactorProvider, Provider routerProvider) {
    return new PluginAccountImportViewModelFactory(module, interactorProvider, routerProvider);
  }

  public static PluginAccountImportViewModel providePluginAccountImportViewModel(
      AccountImportComponent module, AccountImportView view, LocalizedStrings localizedStrings) {
    // A null view model from createViewModel becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.createViewModel(view, localizedStrings));
  }

  @Override
  public PluginAccountImportViewModel get() {
    // Both providers are queried on every call, interactorProvider first. A value of the wrong
    // type throws ClassCastException.
    return providePluginAccountImportViewModel(module, (AccountImportView) interactorProvider.get(), (LocalizedStrings) routerProvider.get());
  }
}
