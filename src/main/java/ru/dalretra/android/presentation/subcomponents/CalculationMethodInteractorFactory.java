/*
 * Produces a CalculationMethodSource from a SmartBudgetModule. get() obtains a Repository,
 * ReportPreferences, a CoroutineContext and an EventBus from four providers, in that order. It
 * passes them to the static provide method, which forwards them to module.createInteractor and
 * throws a NullPointerException if the module returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethodSource;
import ru.dalretra.mobile.domain.model.Repository;

public final class CalculationMethodInteractorFactory implements Provider {
  private final SmartBudgetModule module;

  private final Provider sessionProvider;

  private final Provider preferencesProvider;

  private final Provider contextProvider;

  private final Provider reporterProvider;

  public CalculationMethodInteractorFactory(SmartBudgetModule module,
      Provider sessionProvider, Provider preferencesProvider,
      Provider contextProvider, Provider reporterProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.reporterProvider = reporterProvider;
  }

  public static CalculationMethodInteractorFactory create(SmartBudgetModule module,
      Provider sessionProvider, Provider preferencesProvider,
      Provider contextProvider, Provider reporterProvider) {
    return new CalculationMethodInteractorFactory(module, sessionProvider, preferencesProvider, contextProvider, reporterProvider);
  }

  public static CalculationMethodSource provideCalculationMethodInteractor(
      SmartBudgetModule module, Repository session, ReportPreferences preferences,
      CoroutineContext context, EventBus reporter) {
    // A null from createInteractor becomes a NullPointerException here, so a null binding never
    // reaches consumers.
    return Preconditions.checkNotNullFromProvides(module.createInteractor(session, preferences, context, reporter));
  }

  @Override
  public CalculationMethodSource get() {
    // Java evaluates arguments left to right, so the providers are queried as session,
    // preferences, context, reporter. If one throws or fails its cast, the later ones are not
    // called and the module is never reached.
    return provideCalculationMethodInteractor(module, (Repository) sessionProvider.get(), (ReportPreferences) preferencesProvider.get(), (CoroutineContext) contextProvider.get(), (EventBus) reporterProvider.get());
  }
}
