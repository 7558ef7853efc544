package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.ratesync.RateSyncSource;
import ru.dalretra.mobile.presentation.presenter.ratesync.RateSyncActions;

/**
 * Supplies RateSyncActions from the module and one interactor provider. Each get() resolves the
 * provider and asks the module again, with no caching in this class.
 */
public final class RateSyncViewModelProvider implements dc.a_2 {
  private final RateSyncModule module;

  private final dc.a_2 interactorProvider;

  public RateSyncViewModelProvider(RateSyncModule module, dc.a_2 interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static RateSyncViewModelProvider create(
      RateSyncModule module, dc.a_2 interactorProvider) {
    return new RateSyncViewModelProvider(module, interactorProvider);
  }
  
  public static RateSyncActions provideViewModel(
      RateSyncModule module, RateSyncSource interactor) {
    return gb.c_2.d(module.createViewModel(interactor));
  }
  
  @Override
  public RateSyncActions get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.ratesync.RateSyncSource) interactorProvider.get()
    );
  }
}
