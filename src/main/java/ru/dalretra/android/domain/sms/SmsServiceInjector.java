/*
 * Static setters that each write one collaborator directly into a field of an SmsService, without
 * checks.
 */
package ru.dalretra.android.domain.sms;

import app.evtenex.EvteNexPresenter;
import app.sms.SmsParseServiceFactory;

import reportconfig.NotificationPreferences;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.Preferences;

public abstract class SmsServiceInjector {
    /**
     * Writes the NotificationPreferences into the notificationPreferences field.
     */
    public static void injectSmsListener(SmsService service, NotificationPreferences notificationPreferences) {
        service.notificationPreferences = notificationPreferences;
    }

    /**
     * The I/O context is stored as parserContext.
     */
    public static void injectIoContext(SmsService service, CoroutineContext ioContext) {
        service.parserContext = ioContext;
    }

    public static void injectPreferences(SmsService service, Preferences preferences) {
        service.preferences = preferences;
    }

    /**
     * Stores the EvteNexPresenter as presenter.
     */
    public static void injectSmsProcessor(SmsService service, EvteNexPresenter smsProcessor) {
        service.presenter = smsProcessor;
    }

    /**
     * The SmsParseServiceFactory is stored as smsServiceFactory.
     */
    public static void injectSmsRepository(SmsService service, SmsParseServiceFactory smsRepository) {
        service.smsServiceFactory = smsRepository;
    }

    /**
     * The main context is stored as uiContext, separate from parserContext.
     */
    public static void injectMainContext(SmsService service, CoroutineContext mainContext) {
        service.uiContext = mainContext;
    }
}
