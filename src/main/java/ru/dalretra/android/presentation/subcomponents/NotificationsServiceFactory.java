/*
 * Supplies a NotificationSource by resolving a Repository and a RemoteConfigManager from two
 * providers and handing them to the transaction services subcomponent. The static provide holds
 * the delegation and the null check, while get only resolves and casts the arguments.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.transactions.notifications.NotificationSource;

public final class NotificationsServiceFactory implements PresenterProvider {
  private final TransactionServicesSubcomponent module;

  private final PresenterProvider model;

  /**
   * Supplies the RemoteConfigManager argument.
   */
  private final PresenterProvider manager;

  public NotificationsServiceFactory(TransactionServicesSubcomponent module,
      PresenterProvider model, PresenterProvider manager) {
    this.module = module;
    this.model = model;
    this.manager = manager;
  }

  public static NotificationsServiceFactory create(TransactionServicesSubcomponent module,
      PresenterProvider model, PresenterProvider manager) {
    return new NotificationsServiceFactory(module, model, manager);
  }

  public static NotificationSource provide(
      TransactionServicesSubcomponent module, Repository model,
      RemoteConfigManager manager) {
    // The call goes to createTransactionNotificationService; its result is returned as
    // NotificationSource and must not be null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createTransactionNotificationService(model, manager));
  }
 
  @Override
  public NotificationSource get() {
    // Repository is fetched before RemoteConfigManager, because Java evaluates arguments left to
    // right.
    return provide(module, (Repository) model.get(), (RemoteConfigManager) manager.get());
  }
}
