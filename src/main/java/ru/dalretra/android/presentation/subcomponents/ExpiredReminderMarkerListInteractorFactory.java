/*
 * Resolves five dependencies (a Repository, an EventBus, LocalizedStrings, a CoroutineContext and
 * ReportPreferences) from their providers and passes them to the subcomponent's interactor
 * creation method, rejecting a null result. The constructor and create only store the subcomponent
 * and the providers. The work happens in get, which calls the static provide, so a caller that
 * already holds resolved objects can call provide directly.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist.ExpiredReminderMarkerView;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.presentation.LocalizedStrings;

/**
 * Builds the expired reminder marker list interactor by pulling each dependency from its provider
 * and handing them to the subcomponent. The interactor is typed as ExpiredReminderMarkerView,
 * so the view model factory consumes it under that type.
 */
public final class ExpiredReminderMarkerListInteractorFactory implements PresenterProvider {
  /**
   * Subcomponent that builds the interactor; every get delegates to it through provide.
   */
  private final ExpiredReminderMarkerListSubcomponent module;

  private final PresenterProvider model;

  /**
   * Supplies the EventBus argument; get casts its result to that type.
   */
  private final PresenterProvider dependency;

  /**
   * Supplies the LocalizedStrings argument; get casts its result to that type.
   */
  private final PresenterProvider view;

  /**
   * Supplies the CoroutineContext argument.
   */
  private final PresenterProvider context;

  private final PresenterProvider preferences;

  public ExpiredReminderMarkerListInteractorFactory(ExpiredReminderMarkerListSubcomponent module,
      PresenterProvider model, PresenterProvider dependency, PresenterProvider view,
      PresenterProvider context, PresenterProvider preferences) {
    this.module = module;
    this.model = model;
    this.dependency = dependency;
    this.view = view;
    this.context = context;
    this.preferences = preferences;
  }

  public static ExpiredReminderMarkerListInteractorFactory create(
      ExpiredReminderMarkerListSubcomponent module, PresenterProvider model,
      PresenterProvider dependency, PresenterProvider view, PresenterProvider context,
      PresenterProvider preferences) {
    return new ExpiredReminderMarkerListInteractorFactory(module, model, dependency, view, context, preferences);
  }

  public static ExpiredReminderMarkerView provide(ExpiredReminderMarkerListSubcomponent module,
      Repository model, EventBus dependency, LocalizedStrings view, CoroutineContext context,
      ReportPreferences preferences) {
    // Dagger's checkNotNullFromProvides throws NullPointerException if the subcomponent returns
    // null, so provide never hands back null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createExpiredReminderMarkerListInteractor(model, dependency, view, context, preferences));
  }
 
  @Override
  public ExpiredReminderMarkerView get() {
    // Each call pulls values from all five providers, left to right in argument order, and keeps
    // nothing, so any caching is up to the providers. A provider returning the wrong type fails
    // here with ClassCastException before the subcomponent is reached.
    return provide(module, (Repository) model.get(), (EventBus) dependency.get(), (LocalizedStrings) view.get(), (CoroutineContext) context.get(), (ReportPreferences) preferences.get());
  }
}
