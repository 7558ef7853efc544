package ru.dalretra.android.viper.modules.smslist;

import dc.a_2;

import app.sms.SmsParseServiceFactory;

import ru.dalretra.android.domain.sms.SmsTransactionFinder;

import sb.m_2;

/**
 * Builds a new SmsListInteractor on every get() from five providers.
 */
public final class SmsListInteractorFactory implements a_2 {
    private final a_2 delegateProvider;
    private final a_2 serviceProvider;
    /**
     * Despite the field name, this provider must supply an SmsParseServiceFactory.
     */
    private final a_2 contextProvider;
    private final a_2 repositoryProvider;
    private final a_2 schedulerProvider;

    public SmsListInteractorFactory(a_2 presenterProvider, a_2 presenterProvider2, a_2 presenterProvider3, a_2 presenterProvider4, a_2 presenterProvider5) {
        this.delegateProvider = presenterProvider;
        this.serviceProvider = presenterProvider2;
        this.contextProvider = presenterProvider3;
        this.repositoryProvider = presenterProvider4;
        this.schedulerProvider = presenterProvider5;
    }

    @Override 
    public SmsListInteractor get() {
        // Argument order matches the SmsListInteractor constructor; the last two providers both
        // yield m_2, so swapping them would not be caught at compile time.
        return newInstance((SmsListDelegate) this.delegateProvider.get(), (SmsTransactionFinder) this.serviceProvider.get(), (SmsParseServiceFactory) this.contextProvider.get(), (m_2) this.repositoryProvider.get(), (m_2) this.schedulerProvider.get());
    }

    public static SmsListInteractorFactory create(a_2 presenterProvider, a_2 presenterProvider2, a_2 presenterProvider3, a_2 presenterProvider4, a_2 presenterProvider5) {
        return new SmsListInteractorFactory(presenterProvider, presenterProvider2, presenterProvider3, presenterProvider4, presenterProvider5);
    }

    public static SmsListInteractor newInstance(SmsListDelegate smsListDelegate, SmsTransactionFinder smsTransactionFinder, SmsParseServiceFactory smsParseServiceFactory, m_2 scheduler, m_2 scheduler2) {
        return new SmsListInteractor(smsListDelegate, smsTransactionFinder, smsParseServiceFactory, scheduler, scheduler2);
    }
}
