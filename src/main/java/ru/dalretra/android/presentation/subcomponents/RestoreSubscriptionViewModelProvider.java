/*
 * Builds a RestoreSubscriptionViewModel through
 * RestoreSubscriptionModule.provideRestoreSubscriptionViewModel. It feeds the module a
 * RestoreSubscriptionInteractor and a LocalizedStrings, both resolved from raw providers. The
 * constructor and create only store the module and the providers. get() resolves both providers on
 * every call and delegates to the static provideViewModel, which callers holding ready instances
 * can use directly.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewModel;

public final class RestoreSubscriptionViewModelProvider implements javax.inject.Provider {
  private final RestoreSubscriptionModule module;

  private final javax.inject.Provider interactorProvider;

  private final javax.inject.Provider presenterProvider;

  public RestoreSubscriptionViewModelProvider(
          RestoreSubscriptionModule module,
          javax.inject.Provider interactorProvider,
          javax.inject.Provider presenterProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.presenterProvider = presenterProvider;
  }
  
  public static RestoreSubscriptionViewModelProvider create(RestoreSubscriptionModule module,
      javax.inject.Provider interactorProvider, javax.inject.Provider presenterProvider) {
    return new RestoreSubscriptionViewModelProvider(module, interactorProvider, presenterProvider);
  }
  
  public static RestoreSubscriptionViewModel provideViewModel(RestoreSubscriptionModule module,
      RestoreSubscriptionInteractor interactor, LocalizedStrings LocalizedStrings) {
    // Enforces a non-null result: a null view model from the module throws NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideRestoreSubscriptionViewModel(interactor, LocalizedStrings));
  }
  
  @Override
  public RestoreSubscriptionViewModel get() {
    // The interactor is cast to RestoreSubscriptionInteractor, not RestoreSubscriptionInteractor2.
    // interactorProvider must therefore supply an object of that type, or the cast throws
    // ClassCastException.
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor) interactorProvider.get(),
        (ru.dalretra.mobile.presentation.LocalizedStrings) presenterProvider.get()
    );
  }
}
