/*
 * Builds a BalanceSettingsInteractor on demand. get() pulls a Repository, Preferences, DalreTraAPI
 * and CoroutineContext from the four stored providers and hands them, with the stored module, to
 * the static provide method. That method delegates to the module's createBalanceSettingsInteractor
 * and rejects a null result. No instance is cached here, so each get() asks every provider again
 * and calls the module again.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceSettingsInteractor;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Provider for BalanceSettingsInteractor; the module type is BalanceSettingsModule, the same one
 * BalanceSettingsPresenterFactory uses.
 */
public final class BalanceSettingsInteractorFactory implements PresenterProvider<BalanceSettingsInteractor> {
  /**
   * Module that does the actual construction; it is fixed at construction time and reused by every
   * get() call.
   */
  private final BalanceSettingsModule component;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<Preferences> preferencesProvider;

  private final PresenterProvider<DalreTraAPI> apiProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public BalanceSettingsInteractorFactory(BalanceSettingsModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<DalreTraAPI> apiProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BalanceSettingsInteractor get() {
    // Java evaluates arguments left to right, so modelProvider is asked first and contextProvider
    // last; if one of them throws, the later providers and the module are not reached.
    return provideBalanceSettingsInteractor(component, modelProvider.get(), preferencesProvider.get(), apiProvider.get(), contextProvider.get());
  }

  public static BalanceSettingsInteractorFactory create(BalanceSettingsModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<DalreTraAPI> apiProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new BalanceSettingsInteractorFactory(component, modelProvider, preferencesProvider, apiProvider, contextProvider);
  }

  /**
   * Can be called directly with ready dependencies, skipping the providers;
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, rather than
   * passing null on.
   */
  public static BalanceSettingsInteractor provideBalanceSettingsInteractor(
      BalanceSettingsModule instance, Repository model, Preferences preferences, DalreTraAPI api,
      CoroutineContext serviceContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createBalanceSettingsInteractor(model, preferences, api, serviceContext));
  }
}
