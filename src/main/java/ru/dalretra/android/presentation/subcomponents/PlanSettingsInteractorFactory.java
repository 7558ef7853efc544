/*
 * Supplies a PlanSettingsData value. get() takes ReportPreferences and a CoroutineContext from the
 * stored providers and passes them through the static provide method to the
 * PlanSettingsComponent's createPlanSettingsInteractor. That method throws a NullPointerException
 * on a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsData;

/**
 * Whatever createPlanSettingsInteractor builds is exposed to callers only as PlanSettingsData.
 */
public final class PlanSettingsInteractorFactory implements PresenterProvider<PlanSettingsData> {
  private final PlanSettingsComponent component;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public PlanSettingsInteractorFactory(PlanSettingsComponent component,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.component = component;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PlanSettingsData get() {
    // Both providers are consulted on every call, preferences first, so each result reflects what
    // they return at that moment.
    return providePlanSettingsInteractor(component, preferencesProvider.get(), contextProvider.get());
  }

  public static PlanSettingsInteractorFactory create(PlanSettingsComponent component,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new PlanSettingsInteractorFactory(component, preferencesProvider, contextProvider);
  }

  public static PlanSettingsData providePlanSettingsInteractor(PlanSettingsComponent instance,
      ReportPreferences preferences, CoroutineContext context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createPlanSettingsInteractor(preferences, context));
  }
}
