/*
 * Builds the expired reminder marker list view model by taking one interactor from its provider
 * and asking the subcomponent to create the view model from it. get delegates to the static
 * provide, which throws NullPointerException when the subcomponent returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist.ExpiredReminderMarkerView;
import ru.dalretra.mobile.presentation.presenter.expiredremindermarkerlist.ExpiredReminderMarkerListViewModel;

public final class ExpiredReminderMarkerListViewModelFactory implements PresenterProvider {
  private final ExpiredReminderMarkerListSubcomponent module;

  /**
   * Must yield an ExpiredReminderMarkerView, or the cast in get throws ClassCastException.
   */
  private final PresenterProvider interactor;

  public ExpiredReminderMarkerListViewModelFactory(ExpiredReminderMarkerListSubcomponent module,
      PresenterProvider interactor) {
    this.module = module;
    this.interactor = interactor;
  }

  public static ExpiredReminderMarkerListViewModelFactory create(
      ExpiredReminderMarkerListSubcomponent module, PresenterProvider interactor) {
    return new ExpiredReminderMarkerListViewModelFactory(module, interactor);
  }

  /**
   * The interactor arrives typed as ExpiredReminderMarkerView, the type that factory returns.
   */
  public static ExpiredReminderMarkerListViewModel provide(
      ExpiredReminderMarkerListSubcomponent module, ExpiredReminderMarkerView interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createExpiredReminderMarkerListViewModel(interactor));
  }
 
  @Override
  public ExpiredReminderMarkerListViewModel get() {
    // The interactor is fetched on every call, so the view model is built from whatever the
    // provider returns at that moment.
    return provide(module, (ExpiredReminderMarkerView) interactor.get());
  }
}
