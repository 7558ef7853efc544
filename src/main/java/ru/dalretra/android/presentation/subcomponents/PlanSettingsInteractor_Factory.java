/*
 * Supplies PlanSettingsStorage by calling PlanModeTunerModule.createPlanModeTunerInteractor with
 * ReportPreferences and a CoroutineContext. get reads both providers and calls provideInstance,
 * which makes the module call and the null check.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsStorage;

public final class PlanSettingsInteractor_Factory implements PresenterProvider<PlanSettingsStorage> {
  public PlanSettingsInteractor_Factory(PlanModeTunerModule module,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Same module type as PlanModeTunerViewModel_Factory, whose view model takes the
   * PlanSettingsStorage made here.
   */
  private final PlanModeTunerModule module;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  @Override
  public PlanSettingsStorage get() {
    // Preferences are fetched before the context, one call each, and nothing is cached.
    return provideInstance(module, preferencesProvider.get(), contextProvider.get());
  }

  public static PlanSettingsInteractor_Factory create(PlanModeTunerModule module,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new PlanSettingsInteractor_Factory(module, preferencesProvider, contextProvider);
  }

  public static PlanSettingsStorage provideInstance(PlanModeTunerModule module,
      ReportPreferences preferences, CoroutineContext context) {
    // Null results raise NullPointerException instead of being returned.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPlanModeTunerInteractor(preferences, context));
  }
}
