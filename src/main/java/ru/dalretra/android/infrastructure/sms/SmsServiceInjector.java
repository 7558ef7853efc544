package ru.dalretra.android.infrastructure.sms;

import ru.dalretra.android.domain.sms.SmsService;

/**
 * Fills the services of the SMS service, which is made before the graph can reach it.
 */
public interface SmsServiceInjector {
    void inject(SmsService service);
}
