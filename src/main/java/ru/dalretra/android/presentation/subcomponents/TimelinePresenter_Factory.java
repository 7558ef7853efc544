/*
 * Turns a TimelineInteractor2 into a TimelinePresenter through
 * TimelineModule.createTimelinePresenter. get fetches the interactor and delegates to
 * provideInstance, which makes the module call and the null check.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractor2;
import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter;

/**
 * Builds a TimelinePresenter from an interactor typed as TimelineInteractor2.
 */
public final class TimelinePresenter_Factory implements PresenterProvider<TimelinePresenter> {
  public TimelinePresenter_Factory(TimelineModule module,
      PresenterProvider<TimelineInteractor2> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  private final TimelineModule module;

  /**
   * Shares the TimelineModule type with TimelineInteractor_Factory, but asks for
   * TimelineInteractor2 rather than that factory's TimelineInteractor.
   */
  private final PresenterProvider<TimelineInteractor2> interactorProvider;

  @Override
  public TimelinePresenter get() {
    return provideInstance(module, interactorProvider.get());
  }

  public static TimelinePresenter_Factory create(TimelineModule module,
      PresenterProvider<TimelineInteractor2> interactorProvider) {
    return new TimelinePresenter_Factory(module, interactorProvider);
  }

  public static TimelinePresenter provideInstance(TimelineModule module,
      TimelineInteractor2 interactor) {
    // A null presenter from the module becomes a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createTimelinePresenter(interactor));
  }
}
