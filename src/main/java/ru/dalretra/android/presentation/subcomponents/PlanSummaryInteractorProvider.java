package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Supplies a PlanSummaryInteractor2 from ReportPreferences, the Repository, an EventBus and a
 * CoroutineContext. preferencesProvider must yield ReportPreferences, not the Preferences type
 * used by the onboarding providers.
 */
public final class PlanSummaryInteractorProvider implements dc.a_2 {
  private final PlanSummaryModule module;

  private final dc.a_2 preferencesProvider;

  private final dc.a_2 domainModelProvider;

  private final dc.a_2 eventProvider;

  private final dc.a_2 contextProvider;

  public PlanSummaryInteractorProvider(PlanSummaryModule module,
      dc.a_2 preferencesProvider, dc.a_2 domainModelProvider,
      dc.a_2 eventProvider, dc.a_2 contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.domainModelProvider = domainModelProvider;
    this.eventProvider = eventProvider;
    this.contextProvider = contextProvider;
  }

  public static PlanSummaryInteractorProvider create(PlanSummaryModule module,
      dc.a_2 preferencesProvider, dc.a_2 domainModelProvider,
      dc.a_2 eventProvider, dc.a_2 contextProvider) {
    return new PlanSummaryInteractorProvider(module, preferencesProvider, domainModelProvider, eventProvider, contextProvider);
  }

  public static PlanSummaryInteractor2 provideInteractor(
      PlanSummaryModule module, ReportPreferences reportPreferences, Repository Repository,
      EventBus EventBus, CoroutineContext CoroutineContext) {
    return gb.c_2.d(module.providePlanSummaryInteractor(reportPreferences, Repository, EventBus, CoroutineContext));
  }

  @Override
  public PlanSummaryInteractor2 get() {
    return provideInteractor(
        module, 
        (ru.dalretra.mobile.data.preferences.ReportPreferences) preferencesProvider.get(), 
        (ru.dalretra.mobile.domain.model.Repository) domainModelProvider.get(), 
        (app.changes.EventBus) eventProvider.get(), 
        (kotlin.coroutines.CoroutineContext) contextProvider.get()
    );
  }
}
