/*
 * Holds a ServiceModule and a provider of DalreTraAPI. Each get() fetches the API from that
 * provider and runs the static newInstance, which throws NullPointerException if the module yields
 * null.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import receipt.ReceiptService;

import ru.dalretra.mobile.data.repository.DalreTraAPI;

/**
 * Despite its name, this provides a ReceiptService, built from the API by
 * provideDalreTraApiService.
 */
public final class SyncGatewayFactory implements PresenterProvider<ReceiptService> {
  private final ServiceModule component;

  /**
   * Resolved on every get() call, so the API instance used is whatever the provider returns at
   * that moment.
   */
  private final PresenterProvider<DalreTraAPI> apiProvider;

  public SyncGatewayFactory(ServiceModule component, PresenterProvider<DalreTraAPI> apiProvider) {
    this.component = component;
    this.apiProvider = apiProvider;
  }

  public static SyncGatewayFactory create(ServiceModule component,
      PresenterProvider<DalreTraAPI> apiProvider) {
    return new SyncGatewayFactory(component, apiProvider);
  }

  public static ReceiptService newInstance(ServiceModule component, DalreTraAPI api) {
    return checkNotNull(component.provideDalreTraApiService(api));
  }

  @Override
  public ReceiptService get() {
    return newInstance(component, apiProvider.get());
  }
}
