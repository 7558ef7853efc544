/*
 * Builds a MakeTransferInteractor2 from three provider-supplied inputs: a Repository, a
 * CoroutineContext and an AnalyticsTracker. The providers are stored at construction and queried
 * only inside get(). get() passes their values through newInstance to
 * MakeTransferComponent.createInteractor, and a null result from the component ends in
 * NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import plugins.AnalyticsTracker;

import inject.PresenterProvider;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

public final class MakeTransferInteractorFactory implements PresenterProvider<MakeTransferInteractor2> {
  private final MakeTransferComponent component;

  private final PresenterProvider<Repository> userProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  /**
   * Despite the name, this provider supplies the AnalyticsTracker passed as the third
   * createInteractor argument.
   */
  private final PresenterProvider<AnalyticsTracker> dispatcherProvider;

  public MakeTransferInteractorFactory(MakeTransferComponent component,
      PresenterProvider<Repository> userProvider, PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<AnalyticsTracker> dispatcherProvider) {
    this.component = component;
    this.userProvider = userProvider;
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MakeTransferInteractorFactory create(MakeTransferComponent component,
      PresenterProvider<Repository> userProvider, PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<AnalyticsTracker> dispatcherProvider) {
    return new MakeTransferInteractorFactory(component, userProvider, contextProvider, dispatcherProvider);
  }

  public static MakeTransferInteractor2 newInstance(MakeTransferComponent component, Repository user,
      CoroutineContext context, AnalyticsTracker analytics) {
    return checkNotNull(component.createInteractor(user, context, analytics));
  }

  @Override
  public MakeTransferInteractor2 get() {
    // Java evaluates these arguments left to right, so the repository, context and tracker
    // providers are queried in that order, once per call, before the component runs. An exception
    // from any of them stops the build.
    return newInstance(component, userProvider.get(), contextProvider.get(), dispatcherProvider.get());
  }
}
