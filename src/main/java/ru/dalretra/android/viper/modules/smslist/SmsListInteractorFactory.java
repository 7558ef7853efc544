/*
 * Provider that assembles a new SmsListInteractor from five injected providers on each get: a
 * delegate, a transaction finder, a parse service factory and two schedulers. create builds the
 * factory itself, and newInstance builds the interactor from values already at hand.
 */
package ru.dalretra.android.viper.modules.smslist;

import javax.inject.Provider;

import app.sms.SmsParseServiceFactory;

import ru.dalretra.android.domain.sms.SmsTransactionFinder;

import io.reactivex.Scheduler;

public final class SmsListInteractorFactory implements Provider {
    /**
     * Each raw provider is cast in get: delegateProvider to SmsListDelegate, serviceProvider to
     * SmsTransactionFinder, contextProvider to SmsParseServiceFactory, and repositoryProvider and
     * schedulerProvider to Scheduler.
     */
    private final Provider delegateProvider;
    private final Provider serviceProvider;
    private final Provider contextProvider;
    private final Provider repositoryProvider;
    private final Provider schedulerProvider;

    /**
     * Parameters are stored in order, so the nth argument becomes the nth field above.
     */
    public SmsListInteractorFactory(Provider presenterProvider, Provider presenterProvider2, Provider presenterProvider3, Provider presenterProvider4, Provider presenterProvider5) {
        this.delegateProvider = presenterProvider;
        this.serviceProvider = presenterProvider2;
        this.contextProvider = presenterProvider3;
        this.repositoryProvider = presenterProvider4;
        this.schedulerProvider = presenterProvider5;
    }

    @Override 
    public SmsListInteractor get() {
        // Argument order matches the SmsListInteractor constructor; the last two providers both
        // yield Scheduler, so swapping them would not be caught at compile time.
        return newInstance((SmsListDelegate) this.delegateProvider.get(), (SmsTransactionFinder) this.serviceProvider.get(), (SmsParseServiceFactory) this.contextProvider.get(), (Scheduler) this.repositoryProvider.get(), (Scheduler) this.schedulerProvider.get());
    }

    public static SmsListInteractorFactory create(Provider presenterProvider, Provider presenterProvider2, Provider presenterProvider3, Provider presenterProvider4, Provider presenterProvider5) {
        return new SmsListInteractorFactory(presenterProvider, presenterProvider2, presenterProvider3, presenterProvider4, presenterProvider5);
    }

    public static SmsListInteractor newInstance(SmsListDelegate smsListDelegate, SmsTransactionFinder smsTransactionFinder, SmsParseServiceFactory smsParseServiceFactory, Scheduler scheduler, Scheduler scheduler2) {
        return new SmsListInteractor(smsListDelegate, smsTransactionFinder, smsParseServiceFactory, scheduler, scheduler2);
    }
}
