/*
 * Supplies a SubscribePresenter2. get() reads a SubscribeInteractor from interactorProvider and a
 * LocalizedStrings from routerProvider. It passes both to module.createPresenter through the
 * static provide method, which rejects null.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscribeInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribePresenter2;

public final class SubscribePresenterFactory implements Provider {
  private final SubscribeModule module;

  private final Provider interactorProvider;

  /**
   * Supplies the LocalizedStrings argument; get() casts its value to that type.
   */
  private final Provider routerProvider;

  public SubscribePresenterFactory(SubscribeModule module,
      Provider interactorProvider, Provider routerProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.routerProvider = routerProvider;
  }

  public static SubscribePresenterFactory create(SubscribeModule module,
      Provider interactorProvider, Provider routerProvider) {
    return new SubscribePresenterFactory(module, interactorProvider, routerProvider);
  }

  public static SubscribePresenter2 provideSubscribePresenter(SubscribeModule module,
      SubscribeInteractor interactor, LocalizedStrings router) {
    // checkNotNullFromProvides throws a NullPointerException if createPresenter returns null.
    return Preconditions.checkNotNullFromProvides(module.createPresenter(interactor, router));
  }

  @Override
  public SubscribePresenter2 get() {
    // Both providers are read on each call, interactorProvider first. A mismatched type fails with
    // ClassCastException before the presenter is created.
    return provideSubscribePresenter(module, (SubscribeInteractor) interactorProvider.get(), (LocalizedStrings) routerProvider.get());
  }
}
