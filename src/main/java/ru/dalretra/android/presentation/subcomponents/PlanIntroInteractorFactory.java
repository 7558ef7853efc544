/*
 * Produces a PlanIntroInteractor2 from a Repository, ReportPreferences and a CoroutineContext.
 * Each of the three is pulled from its own provider on every get call and passed to the plan intro
 * module. Dagger's precondition check turns a null from the module into a NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.intro.PlanIntroInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

public final class PlanIntroInteractorFactory implements PresenterProvider {
  private final PlanIntroModule module;

  private final PresenterProvider model;

  private final PresenterProvider preferences;

  private final PresenterProvider context;

  public PlanIntroInteractorFactory(PlanIntroModule module, PresenterProvider model,
      PresenterProvider preferences, PresenterProvider context) {
    this.module = module;
    this.model = model;
    this.preferences = preferences;
    this.context = context;
  }

  public static PlanIntroInteractorFactory create(PlanIntroModule module, PresenterProvider model,
      PresenterProvider preferences, PresenterProvider context) {
    return new PlanIntroInteractorFactory(module, model, preferences, context);
  }

  public static PlanIntroInteractor2 provide(PlanIntroModule module, Repository model, ReportPreferences preferences, CoroutineContext context) {
    // Arguments go to providePlanIntroInteractor in the order model, preferences, context.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.providePlanIntroInteractor(model, preferences, context));
  }
 
  @Override
  public PlanIntroInteractor2 get() {
    // A cast throws ClassCastException if a provider yields a different type; nothing is cached
    // between calls.
    return provide(module, (Repository) model.get(), (ReportPreferences) preferences.get(), (CoroutineContext) context.get());
  }
}
