/*
 * Provides one NotificationPreferences per singleton component, built with no arguments and
 * returned by notificationSettings().
 */
package ru.dalretra.android.viper.di.modules

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import ru.dalretra.android.viper.data.preferences.NotificationPreferences

@Module
class SettingsModule {
    @Singleton
    @Provides
    fun provideNotificationSettings(): NotificationPreferences = NotificationPreferences()
}
