/*
 * Builds a TimelineInteractor by calling TimelineModule.createTimelineInteractor with an EventBus,
 * TransactionsServices, a QuickFilterBuilder, a SpecialsService and a CoroutineContext. get reads
 * one value from each of the five providers and passes them to provideInstance, which makes the
 * module call and null-checks the result. The class implements
 * PresenterProvider<TimelineInteractor>, not PresenterProvider<TimelineInteractor2>, which is what
 * TimelinePresenter_Factory takes.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.specials.SpecialsService;
import inject.PresenterProvider;
import app.changes.EventBus;
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilterBuilder;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractor;
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices;

public final class TimelineInteractor_Factory implements PresenterProvider<TimelineInteractor> {
  public TimelineInteractor_Factory(TimelineModule module,
      PresenterProvider<EventBus> modelProvider,
      PresenterProvider<TransactionsServices> transactionServiceProvider,
      PresenterProvider<QuickFilterBuilder> timelineRepositoryProvider,
      PresenterProvider<SpecialsService> settingsProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.transactionServiceProvider = transactionServiceProvider;
    this.timelineRepositoryProvider = timelineRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
  }

  private final TimelineModule module;

  /**
   * Holds the EventBus provider; its value is the first argument to createTimelineInteractor.
   */
  private final PresenterProvider<EventBus> modelProvider;

  private final PresenterProvider<TransactionsServices> transactionServiceProvider;

  /**
   * Holds the QuickFilterBuilder provider, passed third.
   */
  private final PresenterProvider<QuickFilterBuilder> timelineRepositoryProvider;

  /**
   * Holds the SpecialsService provider, passed fourth.
   */
  private final PresenterProvider<SpecialsService> settingsProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  @Override
  public TimelineInteractor get() {
    // Providers are called in field order. An exception from any of them leaves the module
    // uncalled.
    return provideInstance(module, modelProvider.get(), transactionServiceProvider.get(), timelineRepositoryProvider.get(), settingsProvider.get(), contextProvider.get());
  }

  public static TimelineInteractor_Factory create(TimelineModule module,
      PresenterProvider<EventBus> modelProvider,
      PresenterProvider<TransactionsServices> transactionServiceProvider,
      PresenterProvider<QuickFilterBuilder> timelineRepositoryProvider,
      PresenterProvider<SpecialsService> settingsProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new TimelineInteractor_Factory(module, modelProvider, transactionServiceProvider, timelineRepositoryProvider, settingsProvider, contextProvider);
  }

  public static TimelineInteractor provideInstance(TimelineModule module, EventBus model,
      TransactionsServices transactionService, QuickFilterBuilder timelineRepository,
      SpecialsService settings, CoroutineContext context) {
    // A NullPointerException is raised if the module returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createTimelineInteractor(model, transactionService, timelineRepository, settings, context));
  }
}
