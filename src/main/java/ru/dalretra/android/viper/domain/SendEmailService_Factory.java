/*
 * Supplies SendEmailService, which needs no dependencies: create always returns the single shared
 * INSTANCE, and each get on it builds a new SendEmailService.
 */
package ru.dalretra.android.viper.domain;

import dagger.internal.Factory;

public final class SendEmailService_Factory implements Factory<SendEmailService> {
    private static final SendEmailService_Factory INSTANCE = new SendEmailService_Factory();

    @Override
    public SendEmailService get() {
        return new SendEmailService();
    }

    public static Factory<SendEmailService> create() {
        return INSTANCE;
    }
}
