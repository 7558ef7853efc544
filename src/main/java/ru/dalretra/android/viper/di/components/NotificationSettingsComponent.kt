/*
 * Dagger component for the notification settings screen, scoped per activity. It combines the
 * bindings exposed by ApplicationComponent with FragmentActivityModule and
 * NotificationSettingsModule, and it inherits fragmentActivity(). The builder must be given the
 * ApplicationComponent and a FragmentActivityModule, because that module takes an activity in its
 * constructor.
 */
package ru.dalretra.android.viper.di.components

import dagger.Component

import ru.dalretra.android.viper.base.BaseFragment
import ru.dalretra.android.viper.base.BasePresenter
import ru.dalretra.android.viper.di.annotation.ActivityScope
import ru.dalretra.android.viper.di.modules.FragmentActivityModule
import ru.dalretra.android.viper.di.modules.NotificationSettingsModule
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractorInput
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsRouter
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsView
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsViewOutput

@ActivityScope
@Component(
        dependencies = [ApplicationComponent::class],
        modules = [FragmentActivityModule::class, NotificationSettingsModule::class]
)
interface NotificationSettingsComponent: FragmentActivityComponent {
    /**
     * Dagger matches inject targets by exact type, so the generic arguments must match the
     * injected instance's declared type.
     */
    fun inject(notificationSettingsView: BaseFragment<NotificationSettingsViewOutput>)
    fun inject(notificationSettingsPresenter: BasePresenter<NotificationSettingsView, NotificationSettingsRouter, NotificationSettingsInteractorInput>)
}
