/*
 * Builds a CurrencyInteractor from five inputs: Repository, CoroutineContext, DataSyncService,
 * SubscriptionService and AuthPreferences. Each comes from a provider stored at construction.
 * get() resolves all five once per call, in that order, before
 * WizardCurrencyModule.provideWizardCurrencyInteractor runs. The static newInstance wraps the
 * module call in checkNotNull, so a null interactor becomes a NullPointerException. Its output
 * type matches the interactor provider that WizardCurrencyViewModelFactory takes, so the
 * view-model factory can chain onto it.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.domain.interactor.wizard.currency.CurrencyInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;

import sync.DataSyncService;

public final class WizardCurrencyInteractorFactory implements PresenterProvider<CurrencyInteractor> {
  private final WizardCurrencyModule component;

  private final PresenterProvider<Repository> userProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  /**
   * Despite its name, this supplies the DataSyncService that newInstance receives as synchronizer,
   * third in the module call.
   */
  private final PresenterProvider<DataSyncService> dispatcherProvider;

  private final PresenterProvider<SubscriptionService> subscriptionServiceProvider;

  /**
   * Supplies AuthPreferences, passed last to the module.
   */
  private final PresenterProvider<AuthPreferences> preferencesProvider;

  public WizardCurrencyInteractorFactory(WizardCurrencyModule component,
      PresenterProvider<Repository> userProvider, PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<DataSyncService> dispatcherProvider,
      PresenterProvider<SubscriptionService> subscriptionServiceProvider,
      PresenterProvider<AuthPreferences> preferencesProvider) {
    this.component = component;
    this.userProvider = userProvider;
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.subscriptionServiceProvider = subscriptionServiceProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static WizardCurrencyInteractorFactory create(WizardCurrencyModule component,
      PresenterProvider<Repository> userProvider, PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<DataSyncService> dispatcherProvider,
      PresenterProvider<SubscriptionService> subscriptionServiceProvider,
      PresenterProvider<AuthPreferences> preferencesProvider) {
    return new WizardCurrencyInteractorFactory(component, userProvider, contextProvider, dispatcherProvider,
        subscriptionServiceProvider, preferencesProvider);
  }

  public static CurrencyInteractor newInstance(WizardCurrencyModule component, Repository user,
      CoroutineContext context, DataSyncService synchronizer, SubscriptionService subscriptionService,
      AuthPreferences preferences) {
    // Parameter names here differ from the field names: dispatcherProvider feeds synchronizer, and
    // userProvider feeds user.
    return checkNotNull(component.provideWizardCurrencyInteractor(user, context, synchronizer, subscriptionService, preferences));
  }

  @Override
  public CurrencyInteractor get() {
    // If any provider throws, later providers are not queried and the module is never called.
    return newInstance(component, userProvider.get(), contextProvider.get(), dispatcherProvider.get(),
        subscriptionServiceProvider.get(), preferencesProvider.get());
  }
}
