/*
 * Assembles TransactionsServices through the subcomponent's createTransactionListService. Its
 * inputs are a Repository, a TimelineGroupController, a NotificationSource and an
 * AnalyticsTracker, each resolved from its own provider. The NotificationSource parameter is the
 * type NotificationsServiceFactory returns. get resolves all four and calls the static provide,
 * which rejects a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import plugins.AnalyticsTracker;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices;
import ru.dalretra.mobile.domain.service.transactions.notifications.NotificationSource;

public final class TransactionsServiceFactory2 implements PresenterProvider {
  private final TransactionServicesSubcomponent module;

  private final PresenterProvider model;

  /**
   * Supplies the TimelineGroupController argument.
   */
  private final PresenterProvider timeline;

  /**
   * Supplies the NotificationSource argument.
   */
  private final PresenterProvider notifications;

  /**
   * Supplies the AnalyticsTracker argument.
   */
  private final PresenterProvider source;

  public TransactionsServiceFactory2(TransactionServicesSubcomponent module,
      PresenterProvider model, PresenterProvider timeline, PresenterProvider notifications,
      PresenterProvider source) {
    this.module = module;
    this.model = model;
    this.timeline = timeline;
    this.notifications = notifications;
    this.source = source;
  }

  public static TransactionsServiceFactory2 create(TransactionServicesSubcomponent module,
      PresenterProvider model, PresenterProvider timeline, PresenterProvider notifications,
      PresenterProvider source) {
    return new TransactionsServiceFactory2(module, model, timeline, notifications, source);
  }

  public static TransactionsServices provide(TransactionServicesSubcomponent module,
      Repository model, TimelineGroupController timeline,
      NotificationSource notifications, AnalyticsTracker source) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createTransactionListService(model, timeline, notifications, source));
  }
 
  @Override
  public TransactionsServices get() {
    // Resolution runs model, timeline, notifications, source in that order, and a wrong type from
    // any provider throws ClassCastException before the subcomponent is called.
    return provide(module, (Repository) model.get(), (TimelineGroupController) timeline.get(), (NotificationSource) notifications.get(), (AnalyticsTracker) source.get());
  }
}
