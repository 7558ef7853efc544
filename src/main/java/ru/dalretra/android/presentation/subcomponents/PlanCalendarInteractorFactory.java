/*
 * Produces a PlanCalendarInteractor2 by handing four provider-supplied values (ReportPreferences,
 * Repository, EventBus and CoroutineContext) to PlanCalendarModule.providePlanCalendarInteractor.
 * The constructor only stores the providers, so nothing is resolved until get(). Each get() call
 * resolves every provider once and calls the module once. The static newInstance is the shared
 * path and turns a null module result into a NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import app.changes.EventBus;

import inject.PresenterProvider;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

public final class PlanCalendarInteractorFactory implements PresenterProvider<PlanCalendarInteractor2> {
  private final PlanCalendarModule component;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  private final PresenterProvider<Repository> userProvider;

  /**
   * Named as a clock, but it supplies the EventBus that becomes the third module argument.
   */
  private final PresenterProvider<EventBus> clockProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public PlanCalendarInteractorFactory(PlanCalendarModule component,
      PresenterProvider<ReportPreferences> preferencesProvider, PresenterProvider<Repository> userProvider,
      PresenterProvider<EventBus> clockProvider, PresenterProvider<CoroutineContext> contextProvider) {
    this.component = component;
    this.preferencesProvider = preferencesProvider;
    this.userProvider = userProvider;
    this.clockProvider = clockProvider;
    this.contextProvider = contextProvider;
  }

  public static PlanCalendarInteractorFactory create(PlanCalendarModule component,
      PresenterProvider<ReportPreferences> preferencesProvider, PresenterProvider<Repository> userProvider,
      PresenterProvider<EventBus> clockProvider, PresenterProvider<CoroutineContext> contextProvider) {
    return new PlanCalendarInteractorFactory(component, preferencesProvider, userProvider, clockProvider,
        contextProvider);
  }

  public static PlanCalendarInteractor2 newInstance(PlanCalendarModule component,
      ReportPreferences preferences, Repository user, EventBus clock, CoroutineContext context) {
    return checkNotNull(component.providePlanCalendarInteractor(preferences, user, clock, context));
  }

  @Override
  public PlanCalendarInteractor2 get() {
    // Providers are called left to right, preferences first and context last, before the module
    // runs. A throw from any of them means the module is never reached.
    return newInstance(component, preferencesProvider.get(), userProvider.get(), clockProvider.get(),
        contextProvider.get());
  }
}
