/*
 * Builds an Evening21HoursNotificationService from five providers: Context,
 * NotificationPreferences, TransactionRepository, PushNotificationManager and BankImportService.
 * The factory holds only providers, so nothing is resolved until get, which takes one value from
 * each provider and constructs a new service per call. The constructor and create accept the
 * providers in the order the service's constructor expects, and get passes them in that same
 * order.
 */
package ru.dalretra.android.viper.domain.notification;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.dalretra.android.viper.data.preferences.NotificationPreferences;
import ru.dalretra.android.viper.domain.BankImportService;
import ru.dalretra.android.viper.domain.repository.TransactionRepository;
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager;

public final class Evening21HoursNotificationService_Factory implements Factory<Evening21HoursNotificationService> {
    private final Provider<BankImportService> bankImportServiceProvider;
    private final Provider<Context> contextProvider;
    private final Provider<NotificationPreferences> notificationPreferencesProvider;
    private final Provider<PushNotificationManager> notificationManagerProvider;
    private final Provider<TransactionRepository> transactionRepositoryProvider;

    /**
     * Each assert guards one provider, but only when JVM assertions are enabled; otherwise a null
     * provider is kept and surfaces as a NullPointerException in get.
     */
    public Evening21HoursNotificationService_Factory(Provider<Context> contextProvider, Provider<NotificationPreferences> notificationPreferencesProvider, Provider<TransactionRepository> transactionRepositoryProvider, Provider<PushNotificationManager> notificationManagerProvider, Provider<BankImportService> bankImportServiceProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert notificationPreferencesProvider != null;
        this.notificationPreferencesProvider = notificationPreferencesProvider;
        assert transactionRepositoryProvider != null;
        this.transactionRepositoryProvider = transactionRepositoryProvider;
        assert notificationManagerProvider != null;
        this.notificationManagerProvider = notificationManagerProvider;
        assert bankImportServiceProvider != null;
        this.bankImportServiceProvider = bankImportServiceProvider;
    }

    @Override
    public Evening21HoursNotificationService get() {
        // The providers are called left to right as Java evaluates arguments, so if one throws,
        // the ones after it are never queried and no service is created.
        return new Evening21HoursNotificationService(this.contextProvider.get(), this.notificationPreferencesProvider.get(), this.transactionRepositoryProvider.get(), this.notificationManagerProvider.get(), this.bankImportServiceProvider.get());
    }

    public static Factory<Evening21HoursNotificationService> create(Provider<Context> contextProvider, Provider<NotificationPreferences> notificationPreferencesProvider, Provider<TransactionRepository> transactionRepositoryProvider, Provider<PushNotificationManager> notificationManagerProvider, Provider<BankImportService> bankImportServiceProvider) {
        return new Evening21HoursNotificationService_Factory(contextProvider, notificationPreferencesProvider, transactionRepositoryProvider, notificationManagerProvider, bankImportServiceProvider);
    }
}
