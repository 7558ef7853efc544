/*
 * Supplies an SmsListInteractor from an SmsWizardSubcomponent and four providers. Each get() call
 * reads the providers in argument order and casts their results to SmsListDelegate,
 * SmsTransactionFinder, SmsParseServiceFactory and Scheduler. It passes them to
 * provideSmsListInteractor, which calls component.createSmsListInteractor and rejects null.
 * Nothing is cached between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import io.reactivex.Scheduler;
import app.sms.SmsParseServiceFactory;
import ru.dalretra.android.domain.sms.SmsTransactionFinder;
import ru.dalretra.android.viper.modules.smslist.SmsListDelegate;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor;

public final class SmsListInteractorFactory implements PresenterProvider {
    /**
     * The casts in get() decide what each provider must yield: repositoryProvider an
     * SmsListDelegate, smsParserProvider an SmsTransactionFinder, schedulerProvider an
     * SmsParseServiceFactory and preferencesProvider a Scheduler.
     */
    public SmsListInteractorFactory(SmsWizardSubcomponent component,
        PresenterProvider repositoryProvider, PresenterProvider smsParserProvider,
        PresenterProvider schedulerProvider, PresenterProvider preferencesProvider) {

        this.component = component;
        this.repositoryProvider = repositoryProvider;
        this.smsParserProvider = smsParserProvider;
        this.schedulerProvider = schedulerProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public SmsListInteractor get() {
        // A mismatched type throws ClassCastException here and leaves the later providers unread.
        return provideSmsListInteractor(
            component,
            (SmsListDelegate) repositoryProvider.get(),
            (SmsTransactionFinder) smsParserProvider.get(),
            (SmsParseServiceFactory) schedulerProvider.get(),
            (Scheduler) preferencesProvider.get());
    }

    private final SmsWizardSubcomponent component;
    private final PresenterProvider repositoryProvider;
    private final PresenterProvider smsParserProvider;
    private final PresenterProvider schedulerProvider;
    private final PresenterProvider preferencesProvider;

    /**
     * Returns a new factory on every call; the arguments keep constructor order.
     */
    public static SmsListInteractorFactory create(SmsWizardSubcomponent component,
        PresenterProvider repositoryProvider, PresenterProvider smsParserProvider,
        PresenterProvider schedulerProvider, PresenterProvider preferencesProvider) {
        return new SmsListInteractorFactory(
            component,
            repositoryProvider,
            smsParserProvider,
            schedulerProvider,
            preferencesProvider);
    }

    /**
     * Arguments reach component.createSmsListInteractor in the order received. The result is
     * checked with Preconditions.checkNotNullFromProvides.
     */
    public static SmsListInteractor provideSmsListInteractor(SmsWizardSubcomponent component,
        SmsListDelegate repository, SmsTransactionFinder smsParser,
        SmsParseServiceFactory schedulerProvider, Scheduler preferences) {

        // A null interactor throws NullPointerException; the four arguments are not checked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createSmsListInteractor(
                repository, smsParser, schedulerProvider, preferences));
    }
}
