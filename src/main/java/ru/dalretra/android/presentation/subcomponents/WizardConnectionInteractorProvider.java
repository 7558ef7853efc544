/*
 * Creates a ConnectionInteractor by resolving a Repository, a CoroutineContext and an
 * AuthPreferences from three raw providers. They are passed in that order to
 * WizardConnectionComponent.createInteractor. create and the constructor only store the
 * references, so a provider of the wrong type goes unnoticed until get() runs. Each get() resolves
 * all three again and calls the module again, with no caching here.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.domain.interactor.wizard.connection.ConnectionInteractor;
import ru.dalretra.mobile.domain.model.Repository;

public final class WizardConnectionInteractorProvider implements javax.inject.Provider {
  private final WizardConnectionComponent module;

  private final javax.inject.Provider domainModelProvider;

  private final javax.inject.Provider contextProvider;

  private final javax.inject.Provider authPreferencesProvider;

  /**
   * Provider order here is repository, then context, then auth preferences, which differs from
   * other providers in this package that take the context last. Keep this order aligned between
   * create and get().
   */
  public WizardConnectionInteractorProvider(
          WizardConnectionComponent module,
          javax.inject.Provider domainModelProvider,
          javax.inject.Provider contextProvider,
          javax.inject.Provider authPreferencesProvider) {
    this.module = module;
    this.domainModelProvider = domainModelProvider;
    this.contextProvider = contextProvider;
    this.authPreferencesProvider = authPreferencesProvider;
  }
  
  public static WizardConnectionInteractorProvider create(
      WizardConnectionComponent module, 
      javax.inject.Provider domainModelProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider authPreferencesProvider) {
    return new WizardConnectionInteractorProvider(module, domainModelProvider, contextProvider, authPreferencesProvider);
  }

  public static ConnectionInteractor provideInteractor(WizardConnectionComponent module,
      Repository Repository, CoroutineContext CoroutineContext, AuthPreferences AuthPreferences) {
    // A null interactor from createInteractor throws NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createInteractor(Repository, CoroutineContext, AuthPreferences));
  }

  @Override
  public ConnectionInteractor get() {
    return provideInteractor(
        module,
        (Repository) domainModelProvider.get(),
        (CoroutineContext) contextProvider.get(),
        (AuthPreferences) authPreferencesProvider.get()
    );
  }
}
