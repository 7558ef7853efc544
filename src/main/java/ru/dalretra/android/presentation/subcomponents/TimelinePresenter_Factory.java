package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractorInput;
import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter;

/**
 * Builds a TimelinePresenter from an interactor typed as TimelineInteractorInput.
 */
public final class TimelinePresenter_Factory implements PresenterProvider<TimelinePresenter> {
  public TimelinePresenter_Factory(TimelineModule module,
      PresenterProvider<TimelineInteractorInput> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  private final TimelineModule module;

  private final PresenterProvider<TimelineInteractorInput> interactorProvider;

  @Override
  public TimelinePresenter get() {
    // The interactor is requested on each get(), so presenters share it only if the provider does.
    return provideInstance(module, interactorProvider.get());
  }

  public static TimelinePresenter_Factory create(TimelineModule module,
      PresenterProvider<TimelineInteractorInput> interactorProvider) {
    return new TimelinePresenter_Factory(module, interactorProvider);
  }

  public static TimelinePresenter provideInstance(TimelineModule module,
      TimelineInteractorInput interactor) {
    // Rejects a null presenter from the module.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createTimelinePresenter(interactor));
  }
}
