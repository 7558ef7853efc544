/*
 * Returns a RateSyncActions built by RateSyncModule.createRateSyncPresenter from a RateSyncSource
 * resolved out of interactorProvider. create and the constructor only store references. Each get()
 * resolves the source and calls the module again, with nothing cached.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.ratesync.RateSyncSource;
import ru.dalretra.mobile.presentation.presenter.ratesync.RateSyncActions;

public final class RateSyncViewModelProvider implements javax.inject.Provider {
  private final RateSyncModule module;

  private final javax.inject.Provider interactorProvider;

  public RateSyncViewModelProvider(RateSyncModule module, javax.inject.Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static RateSyncViewModelProvider create(
      RateSyncModule module, javax.inject.Provider interactorProvider) {
    return new RateSyncViewModelProvider(module, interactorProvider);
  }
  
  public static RateSyncActions provideViewModel(
      RateSyncModule module, RateSyncSource interactor) {
    // A null from createRateSyncPresenter is turned into a NullPointerException rather than
    // returned.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createRateSyncPresenter(interactor));
  }
  
  @Override
  public RateSyncActions get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.ratesync.RateSyncSource) interactorProvider.get()
    );
  }
}
