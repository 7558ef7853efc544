/*
 * Produces a PlanCategoryRowFilter. get() pulls ReportPreferences, a Repository, an EventBus and a
 * CoroutineContext from four providers and passes them to the static provide method. That method
 * forwards them to module.providePlanCategoryDetailsInteractor and throws a NullPointerException
 * on a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryRowFilter;
import ru.dalretra.mobile.domain.model.Repository;

public final class PlanCategoryInteractorFactory2 implements Provider {
  private final PlanCategoryModule module;

  private final Provider preferencesProvider;

  private final Provider sessionProvider;

  private final Provider reporterProvider;

  private final Provider contextProvider;

  /**
   * Providers come in the order preferences, session, reporter, context, unlike the other
   * interactor factories here that take session first. Swapping two of them still compiles, since
   * all are raw Provider, but get() then fails with ClassCastException.
   */
  public PlanCategoryInteractorFactory2(PlanCategoryModule module,
      Provider preferencesProvider, Provider sessionProvider,
      Provider reporterProvider, Provider contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
    this.reporterProvider = reporterProvider;
    this.contextProvider = contextProvider;
  }

  public static PlanCategoryInteractorFactory2 create(PlanCategoryModule module,
      Provider preferencesProvider, Provider sessionProvider,
      Provider reporterProvider, Provider contextProvider) {
    return new PlanCategoryInteractorFactory2(module, preferencesProvider, sessionProvider, reporterProvider, contextProvider);
  }

  public static PlanCategoryRowFilter providePlanCategoryInteractor(PlanCategoryModule module,
      ReportPreferences preferences, Repository session, EventBus reporter,
      CoroutineContext context) {
    // checkNotNullFromProvides throws on a null interactor, so callers always get a non-null
    // PlanCategoryRowFilter or an exception.
    return Preconditions.checkNotNullFromProvides(module.providePlanCategoryDetailsInteractor(preferences, session, reporter, context));
  }

  @Override
  public PlanCategoryRowFilter get() {
    // Arguments are evaluated left to right, so providers are queried as preferences, session,
    // reporter, context. A failing provider or cast stops the remaining ones from being called.
    return providePlanCategoryInteractor(module, (ReportPreferences) preferencesProvider.get(), (Repository) sessionProvider.get(), (EventBus) reporterProvider.get(), (CoroutineContext) contextProvider.get());
  }
}
