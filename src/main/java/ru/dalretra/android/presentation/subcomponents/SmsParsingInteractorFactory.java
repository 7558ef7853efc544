/*
 * Supplies an SmsParsingInteractor by resolving a Repository, a CoroutineContext, AuthPreferences
 * and UserPreferences from four providers and passing them to the wizard SMS parsing module. get
 * does the resolving and casting on each call. The static provide calls
 * createWizardSmsParsingInteractor and turns a null result into a NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.data.preferences.UserPreferences;
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsParsingInteractor;
import ru.dalretra.mobile.domain.model.Repository;

public final class SmsParsingInteractorFactory implements PresenterProvider {
  private final WizardSmsParsingModule module;

  private final PresenterProvider model;

  /**
   * Supplies the CoroutineContext argument, passed second.
   */
  private final PresenterProvider context;

  /**
   * Two separate preference providers are kept because the module takes AuthPreferences and
   * UserPreferences as distinct parameters.
   */
  private final PresenterProvider authPreferences;

  private final PresenterProvider userPreferences;

  public SmsParsingInteractorFactory(WizardSmsParsingModule module, PresenterProvider model,
      PresenterProvider context, PresenterProvider authPreferences,
      PresenterProvider userPreferences) {
    this.module = module;
    this.model = model;
    this.context = context;
    this.authPreferences = authPreferences;
    this.userPreferences = userPreferences;
  }

  public static SmsParsingInteractorFactory create(WizardSmsParsingModule module,
      PresenterProvider model, PresenterProvider context, PresenterProvider authPreferences,
      PresenterProvider userPreferences) {
    return new SmsParsingInteractorFactory(module, model, context, authPreferences, userPreferences);
  }

  public static SmsParsingInteractor provide(WizardSmsParsingModule module,
      Repository model, CoroutineContext context, AuthPreferences authPreferences,
      UserPreferences userPreferences) {
    // The context comes before both preference objects here, the same order in which get resolves
    // them.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createWizardSmsParsingInteractor(model, context, authPreferences, userPreferences));
  }
 
  @Override
  public SmsParsingInteractor get() {
    // No instance is stored, so each call returns whatever the module builds from the providers'
    // current values.
    return provide(module, (Repository) model.get(), (CoroutineContext) context.get(), (AuthPreferences) authPreferences.get(), (UserPreferences) userPreferences.get());
  }
}
