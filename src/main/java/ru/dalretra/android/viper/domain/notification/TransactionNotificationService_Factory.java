/*
 * Builds a TransactionNotificationService from Context, NotificationPreferences,
 * TransactionRepository and PushNotificationManager providers, with no BankImportService
 * dependency. The constructor only stores the providers; get asks each one for a value and passes
 * the values straight to the service constructor, so every call yields a new service built from
 * current provider results.
 */
package ru.dalretra.android.viper.domain.notification;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.dalretra.android.viper.data.preferences.NotificationPreferences;
import ru.dalretra.android.viper.domain.repository.TransactionRepository;
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager;

public final class TransactionNotificationService_Factory implements Factory<TransactionNotificationService> {
    private final Provider<Context> contextProvider;
    private final Provider<NotificationPreferences> notificationPreferencesProvider;
    private final Provider<PushNotificationManager> notificationManagerProvider;
    private final Provider<TransactionRepository> transactionRepositoryProvider;

    /**
     * Note that the repository comes third and the notification manager fourth, unlike the field
     * declaration order; get follows this parameter order, not the field order.
     */
    public TransactionNotificationService_Factory(Provider<Context> contextProvider, Provider<NotificationPreferences> notificationPreferencesProvider, Provider<TransactionRepository> transactionRepositoryProvider, Provider<PushNotificationManager> notificationManagerProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert notificationPreferencesProvider != null;
        this.notificationPreferencesProvider = notificationPreferencesProvider;
        assert transactionRepositoryProvider != null;
        this.transactionRepositoryProvider = transactionRepositoryProvider;
        assert notificationManagerProvider != null;
        this.notificationManagerProvider = notificationManagerProvider;
    }

    @Override
    public TransactionNotificationService get() {
        // Because each provider is resolved per call, two get calls can receive different
        // repository or manager objects unless those providers return shared instances.
        return new TransactionNotificationService(this.contextProvider.get(), this.notificationPreferencesProvider.get(), this.transactionRepositoryProvider.get(), this.notificationManagerProvider.get());
    }

    public static Factory<TransactionNotificationService> create(Provider<Context> contextProvider, Provider<NotificationPreferences> notificationPreferencesProvider, Provider<TransactionRepository> transactionRepositoryProvider, Provider<PushNotificationManager> notificationManagerProvider) {
        return new TransactionNotificationService_Factory(contextProvider, notificationPreferencesProvider, transactionRepositoryProvider, notificationManagerProvider);
    }
}
