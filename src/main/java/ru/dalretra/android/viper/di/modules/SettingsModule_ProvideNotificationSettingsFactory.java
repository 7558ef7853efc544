/*
 * Supplies the NotificationPreferences binding from SettingsModule.provideNotificationSettings and
 * throws instead of handing out null, so consumers can rely on a non-null preferences object.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.data.preferences.NotificationPreferences;

public final class SettingsModule_ProvideNotificationSettingsFactory implements Factory<NotificationPreferences> {
    private final SettingsModule module;

    public SettingsModule_ProvideNotificationSettingsFactory(SettingsModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public NotificationPreferences get() {
        // No instance is cached here, so every get calls provideNotificationSettings again, and
        // whether the result is shared depends on that module method.
        return Preconditions.checkNotNull(this.module.provideNotificationSettings(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NotificationPreferences> create(SettingsModule module) {
        return new SettingsModule_ProvideNotificationSettingsFactory(module);
    }
}
