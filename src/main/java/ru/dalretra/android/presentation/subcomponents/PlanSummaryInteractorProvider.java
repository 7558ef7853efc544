/*
 * Creates a PlanSummaryInteractor2 by collecting four dependencies from raw providers:
 * ReportPreferences, Repository, EventBus and CoroutineContext. It passes them in that order to
 * PlanSummaryModule.providePlanSummaryInteractor. The constructor and create only store the module
 * and the providers, so wiring errors stay hidden until get() runs. Each get() resolves all four
 * providers again and calls the module again, which leaves any scoping to the providers that were
 * supplied.
 */
package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

public final class PlanSummaryInteractorProvider implements javax.inject.Provider {
  private final PlanSummaryModule module;

  private final javax.inject.Provider preferencesProvider;

  private final javax.inject.Provider domainModelProvider;

  private final javax.inject.Provider eventProvider;

  private final javax.inject.Provider contextProvider;

  public PlanSummaryInteractorProvider(PlanSummaryModule module,
      javax.inject.Provider preferencesProvider, javax.inject.Provider domainModelProvider,
      javax.inject.Provider eventProvider, javax.inject.Provider contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.domainModelProvider = domainModelProvider;
    this.eventProvider = eventProvider;
    this.contextProvider = contextProvider;
  }

  public static PlanSummaryInteractorProvider create(PlanSummaryModule module,
      javax.inject.Provider preferencesProvider, javax.inject.Provider domainModelProvider,
      javax.inject.Provider eventProvider, javax.inject.Provider contextProvider) {
    return new PlanSummaryInteractorProvider(module, preferencesProvider, domainModelProvider, eventProvider, contextProvider);
  }

  public static PlanSummaryInteractor2 provideInteractor(
      PlanSummaryModule module, ReportPreferences reportPreferences, Repository Repository,
      EventBus EventBus, CoroutineContext CoroutineContext) {
    // Throws NullPointerException when the module returns null, so get() never yields null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.providePlanSummaryInteractor(reportPreferences, Repository, EventBus, CoroutineContext));
  }

  @Override
  public PlanSummaryInteractor2 get() {
    // Argument order must match the signature of provideInteractor: preferences, then the
    // repository from domainModelProvider, then the event bus, then the context. Swapping
    // providers still compiles but fails here with a ClassCastException.
    return provideInteractor(
        module, 
        (ru.dalretra.mobile.data.preferences.ReportPreferences) preferencesProvider.get(), 
        (ru.dalretra.mobile.domain.model.Repository) domainModelProvider.get(), 
        (app.changes.EventBus) eventProvider.get(), 
        (kotlin.coroutines.CoroutineContext) contextProvider.get()
    );
  }
}
