package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.domain.interactor.wizard.connection.ConnectionInteractor;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Supplies the wizard's ConnectionInteractor from the Repository, a CoroutineContext and
 * AuthPreferences, in that constructor order, which differs from WizardInteractorProvider.
 */
public final class WizardConnectionInteractorProvider implements dc.a_2 {
  private final WizardConnectionComponent module;

  private final dc.a_2 domainModelProvider;

  private final dc.a_2 contextProvider;

  private final dc.a_2 authPreferencesProvider;

  public WizardConnectionInteractorProvider(
          WizardConnectionComponent module,
          dc.a_2 domainModelProvider,
          dc.a_2 contextProvider,
          dc.a_2 authPreferencesProvider) {
    this.module = module;
    this.domainModelProvider = domainModelProvider;
    this.contextProvider = contextProvider;
    this.authPreferencesProvider = authPreferencesProvider;
  }
  
  public static WizardConnectionInteractorProvider create(
      WizardConnectionComponent module, 
      dc.a_2 domainModelProvider,
      dc.a_2 contextProvider,
      dc.a_2 authPreferencesProvider) {
    return new WizardConnectionInteractorProvider(module, domainModelProvider, contextProvider, authPreferencesProvider);
  }

  /**
   * The argument order repository, context, auth preferences must match createInteractor on the
   * component.
   */
  public static ConnectionInteractor provideInteractor(WizardConnectionComponent module,
      Repository Repository, CoroutineContext CoroutineContext, AuthPreferences AuthPreferences) {
    return gb.c_2.d(module.createInteractor(Repository, CoroutineContext, AuthPreferences));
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
