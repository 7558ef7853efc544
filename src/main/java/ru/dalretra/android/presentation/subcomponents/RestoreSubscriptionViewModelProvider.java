package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor2;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewModel;

/**
 * Supplies a RestoreSubscriptionViewModel. presenterProvider yields the LocalizedStrings; here it
 * is resolved before the call, unlike in RestoreSubscriptionInteractorProvider.
 */
public final class RestoreSubscriptionViewModelProvider implements dc.a_2 {
  private final RestoreSubscriptionModule module;

  private final dc.a_2 interactorProvider;

  private final dc.a_2 presenterProvider;

  public RestoreSubscriptionViewModelProvider(
          RestoreSubscriptionModule module,
          dc.a_2 interactorProvider,
          dc.a_2 presenterProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.presenterProvider = presenterProvider;
  }
  
  public static RestoreSubscriptionViewModelProvider create(RestoreSubscriptionModule module,
      dc.a_2 interactorProvider, dc.a_2 presenterProvider) {
    return new RestoreSubscriptionViewModelProvider(module, interactorProvider, presenterProvider);
  }
  
  public static RestoreSubscriptionViewModel provideViewModel(RestoreSubscriptionModule module,
      RestoreSubscriptionInteractor2 interactor, LocalizedStrings LocalizedStrings) {
    return gb.c_2.d(module.provideRestoreSubscriptionViewModel(interactor, LocalizedStrings));
  }
  
  @Override
  public RestoreSubscriptionViewModel get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor2) interactorProvider.get(),
        (ru.dalretra.mobile.presentation.LocalizedStrings) presenterProvider.get()
    );
  }
}
