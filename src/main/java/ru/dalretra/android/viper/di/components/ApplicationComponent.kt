/*
 * Root singleton Dagger component built from ApplicationModule, RepositoryModule and
 * SettingsModule. Its provision methods expose the context, repositories, named schedulers and
 * notification preferences. Activity-scoped components that list it as a dependency can use only
 * the bindings exposed here, not everything its modules provide. The inject methods fill the
 * @Inject fields of three service instances that Dagger does not create itself.
 */
package ru.dalretra.android.viper.di.components

import android.content.Context

import dagger.Component

import io.reactivex.Scheduler

import javax.inject.Named
import javax.inject.Singleton

import ru.dalretra.android.sms.SMSService
import ru.dalretra.android.viper.data.preferences.NotificationPreferences
import ru.dalretra.android.viper.di.modules.ApplicationModule
import ru.dalretra.android.viper.di.modules.RepositoryModule
import ru.dalretra.android.viper.di.modules.SCHEDULER_SMS
import ru.dalretra.android.viper.di.modules.SCHEDULER_UI
import ru.dalretra.android.viper.di.modules.SCHEDULER_WORKER
import ru.dalretra.android.viper.di.modules.SCHEDULER_ZEN_PLUGIN
import ru.dalretra.android.viper.di.modules.SettingsModule
import ru.dalretra.android.viper.domain.repository.BudgetRepository
import ru.dalretra.android.viper.domain.repository.FormatRepository
import ru.dalretra.android.viper.domain.repository.SmsRepository
import ru.dalretra.android.viper.infrastructure.ZPImportService
import ru.dalretra.android.infrastructure.notification.NotificationService

@Singleton
@Component(modules = [ApplicationModule::class, RepositoryModule::class, SettingsModule::class])
interface ApplicationComponent {
    fun context(): Context
    fun smsRepository(): SmsRepository
    fun formatRepository(): FormatRepository
    fun budgetRpository(): BudgetRepository

    @Named(SCHEDULER_UI)
    fun uiScheduler(): Scheduler

    @Named(SCHEDULER_WORKER)
    fun workerScheduler(): Scheduler

    @Named(SCHEDULER_ZEN_PLUGIN)
    fun zenPluginScheduler(): Scheduler

    @Named(SCHEDULER_SMS)
    fun smsScheduler(): Scheduler

    fun notificationSettings(): NotificationPreferences

    fun inject(notificationService: NotificationService)

    fun inject(zpImportService: ZPImportService)

    fun inject(smsService: SMSService)
}
