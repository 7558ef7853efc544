/*
 * Builds a Morning11HoursNotificationService from four providers: Context,
 * NotificationPreferences, PushNotificationManager and BankImportService. Unlike the evening
 * factory it takes no TransactionRepository. Dependencies are resolved only inside get, which
 * builds a new service from fresh provider lookups each time; create is a static shortcut for the
 * constructor with identical parameter order.
 */
package ru.dalretra.android.viper.domain.notification;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.dalretra.android.viper.data.preferences.NotificationPreferences;
import ru.dalretra.android.viper.domain.BankImportService;
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager;

public final class Morning11HoursNotificationService_Factory implements Factory<Morning11HoursNotificationService> {
    private final Provider<BankImportService> bankImportServiceProvider;
    private final Provider<Context> contextProvider;
    private final Provider<NotificationPreferences> notificationPreferencesProvider;
    private final Provider<PushNotificationManager> notificationManagerProvider;

    /**
     * The parameter order here is the order get uses for the service constructor, so adding or
     * reordering a dependency means changing the constructor, create and get together.
     */
    public Morning11HoursNotificationService_Factory(Provider<Context> contextProvider, Provider<NotificationPreferences> notificationPreferencesProvider, Provider<PushNotificationManager> notificationManagerProvider, Provider<BankImportService> bankImportServiceProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert notificationPreferencesProvider != null;
        this.notificationPreferencesProvider = notificationPreferencesProvider;
        assert notificationManagerProvider != null;
        this.notificationManagerProvider = notificationManagerProvider;
        assert bankImportServiceProvider != null;
        this.bankImportServiceProvider = bankImportServiceProvider;
    }

    @Override
    public Morning11HoursNotificationService get() {
        // Arguments are evaluated left to right, so a failure in contextProvider stops the later
        // providers from being asked and no service is returned.
        return new Morning11HoursNotificationService(this.contextProvider.get(), this.notificationPreferencesProvider.get(), this.notificationManagerProvider.get(), this.bankImportServiceProvider.get());
    }

    public static Factory<Morning11HoursNotificationService> create(Provider<Context> contextProvider, Provider<NotificationPreferences> notificationPreferencesProvider, Provider<PushNotificationManager> notificationManagerProvider, Provider<BankImportService> bankImportServiceProvider) {
        return new Morning11HoursNotificationService_Factory(contextProvider, notificationPreferencesProvider, notificationManagerProvider, bankImportServiceProvider);
    }
}
