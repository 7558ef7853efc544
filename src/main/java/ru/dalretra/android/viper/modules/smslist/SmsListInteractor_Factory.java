/*
 * Builds SmsListInteractor instances from six injected providers: the interactor's output, the SMS
 * repository, the parser factory, the email service and two Schedulers. The constructor only
 * stores the providers. Each get() call asks every provider afresh and passes the values straight
 * into a new interactor. create is a static shortcut to the constructor with the same argument
 * order.
 */
package ru.dalretra.android.viper.modules.smslist;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import ru.dalretra.android.viper.domain.SendEmailService;
import ru.dalretra.android.viper.domain.repository.SmsRepository;
import ru.dalretra.android.viper.domain.support.ParseSmsServiceFactory;

public final class SmsListInteractor_Factory implements Factory<SmsListInteractor> {
  private final Provider<SmsListInteractorOutput> outputProvider;

  private final Provider<SmsRepository> smsRepositoryProvider;

  private final Provider<ParseSmsServiceFactory> smsParserFactoryProvider;

  private final Provider<SendEmailService> sendEmailServiceProvider;

  /**
   * Two providers share the Scheduler type, so only position tells them apart: the fifth
   * constructor argument becomes the SMS scheduler and the sixth the UI scheduler. Swapping them
   * at a call site still compiles but swaps their roles.
   */
  private final Provider<Scheduler> smsSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public SmsListInteractor_Factory(
      Provider<SmsListInteractorOutput> outputProvider,
      Provider<SmsRepository> smsRepositoryProvider,
      Provider<ParseSmsServiceFactory> smsParserFactoryProvider,
      Provider<SendEmailService> sendEmailServiceProvider,
      Provider<Scheduler> smsSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    // These checks are Java assert statements, so they run only when assertions are enabled.
    // Otherwise a null provider is stored and first fails with a NullPointerException inside
    // get().
    assert outputProvider != null;
    this.outputProvider = outputProvider;
    assert smsRepositoryProvider != null;
    this.smsRepositoryProvider = smsRepositoryProvider;
    assert smsParserFactoryProvider != null;
    this.smsParserFactoryProvider = smsParserFactoryProvider;
    assert sendEmailServiceProvider != null;
    this.sendEmailServiceProvider = sendEmailServiceProvider;
    assert smsSchedulerProvider != null;
    this.smsSchedulerProvider = smsSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public SmsListInteractor get() {
    // Argument order must match the SmsListInteractor constructor. In particular, the two
    // Scheduler values go in SMS first, then UI.
    return new SmsListInteractor(
        outputProvider.get(),
        smsRepositoryProvider.get(),
        smsParserFactoryProvider.get(),
        sendEmailServiceProvider.get(),
        smsSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  public static Factory<SmsListInteractor> create(
      Provider<SmsListInteractorOutput> outputProvider,
      Provider<SmsRepository> smsRepositoryProvider,
      Provider<ParseSmsServiceFactory> smsParserFactoryProvider,
      Provider<SendEmailService> sendEmailServiceProvider,
      Provider<Scheduler> smsSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new SmsListInteractor_Factory(
        outputProvider,
        smsRepositoryProvider,
        smsParserFactoryProvider,
        sendEmailServiceProvider,
        smsSchedulerProvider,
        uiSchedulerProvider);
  }
}
