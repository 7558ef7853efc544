/*
 * Produces a PlanCategorySummaryProvider through
 * PlanCategoryModule.providePlanCategoryChildrenInteractor, using ReportPreferences, Repository,
 * EventBus and CoroutineContext from stored providers. Construction only keeps references. get()
 * resolves all four providers once per call, in declaration order, and delegates to the static
 * newInstance, which throws NullPointerException if the module returns null. The module is held
 * directly rather than through a provider, so every build uses the same module instance.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import app.changes.EventBus;

import inject.PresenterProvider;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategorySummaryProvider;
import ru.dalretra.mobile.domain.model.Repository;

public final class PlanCategoryInteractorFactory implements PresenterProvider<PlanCategorySummaryProvider> {
  private final PlanCategoryModule module;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  private final PresenterProvider<Repository> userProvider;

  /**
   * Supplies the EventBus, which the module receives as its third argument.
   */
  private final PresenterProvider<EventBus> clockProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public PlanCategoryInteractorFactory(PlanCategoryModule module,
      PresenterProvider<ReportPreferences> preferencesProvider, PresenterProvider<Repository> userProvider,
      PresenterProvider<EventBus> clockProvider, PresenterProvider<CoroutineContext> contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.userProvider = userProvider;
    this.clockProvider = clockProvider;
    this.contextProvider = contextProvider;
  }

  public static PlanCategoryInteractorFactory create(PlanCategoryModule module,
      PresenterProvider<ReportPreferences> preferencesProvider, PresenterProvider<Repository> userProvider,
      PresenterProvider<EventBus> clockProvider, PresenterProvider<CoroutineContext> contextProvider) {
    return new PlanCategoryInteractorFactory(module, preferencesProvider, userProvider, clockProvider,
        contextProvider);
  }

  public static PlanCategorySummaryProvider newInstance(PlanCategoryModule module,
      ReportPreferences preferences, Repository user, EventBus clock, CoroutineContext context) {
    // This module method, named for a children interactor, yields the summary provider returned
    // here; this class does not transform its result.
    return checkNotNull(module.providePlanCategoryChildrenInteractor(preferences, user, clock, context));
  }

  @Override
  public PlanCategorySummaryProvider get() {
    return newInstance(module, preferencesProvider.get(), userProvider.get(), clockProvider.get(),
        contextProvider.get());
  }
}
