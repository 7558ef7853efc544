/*
 * Builds the notification settings store and the report preferences from dependencies passed in by
 * the caller. Each method makes a fresh object and forwards its arguments unchanged. The module
 * keeps no state, so the two methods can be called in any order.
 */
package ru.dalretra.android.viper.di.modules

import android.content.Context
import app.changes.EventBus
import app.notifications.NotificationSettingsStore
import plugins.AnalyticsTracker
import reportconfig.NotificationPreferences
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.data.preferences.ReportPreferencesImpl
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.domain.model.Repository

class ReportModule {
    /**
     * The concrete NotificationSettingsStore is hidden behind the NotificationPreferences type.
     */
    fun provideRemoteConfigStore(
        preferences: Preferences,
        context: Context,
        remoteConfigManager: RemoteConfigManager,
        analytics: AnalyticsTracker
    ): NotificationPreferences {
        return NotificationSettingsStore(preferences, context, remoteConfigManager, analytics)
    }

    /**
     * ReportPreferencesImpl receives the four arguments in the same order as this method's
     * parameters.
     */
    fun provideReportPreferences(
        preferences: Preferences,
        analytics: AnalyticsTracker,
        eventBus: EventBus,
        repository: Repository
    ): ReportPreferences {
        return ReportPreferencesImpl(preferences, analytics, eventBus, repository)
    }
}
