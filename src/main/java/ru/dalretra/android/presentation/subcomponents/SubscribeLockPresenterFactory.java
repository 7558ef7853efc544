/*
 * Supplies a SubscribeLockPresenter by fetching a SubscribeLockInteractor from its provider and
 * passing it to SubscribeLockComponent.createPresenter. newInstance casts the component's result
 * and null-checks it, and get() reuses that path.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockInteractor;
import ru.dalretra.mobile.presentation.presenter.subscription.subscribelock.SubscribeLockPresenter;

public final class SubscribeLockPresenterFactory implements PresenterProvider<SubscribeLockPresenter> {
  private final SubscribeLockComponent component;

  /**
   * Queried once per get(); no interactor is kept between calls.
   */
  private final PresenterProvider<SubscribeLockInteractor> interactorProvider;

  public SubscribeLockPresenterFactory(SubscribeLockComponent component,
      PresenterProvider<SubscribeLockInteractor> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  public static SubscribeLockPresenterFactory create(SubscribeLockComponent component,
      PresenterProvider<SubscribeLockInteractor> interactorProvider) {
    return new SubscribeLockPresenterFactory(component, interactorProvider);
  }

  public static SubscribeLockPresenter newInstance(SubscribeLockComponent component,
      SubscribeLockInteractor interactor) {
    // A non-null result of another type fails the cast with ClassCastException. A null result
    // passes the cast and fails in checkNotNull with NullPointerException.
    return checkNotNull((SubscribeLockPresenter) component.createPresenter(interactor));
  }

  @Override
  public SubscribeLockPresenter get() {
    return newInstance(component, interactorProvider.get());
  }
}
