/*
 * Wires the parts of the notification settings screen within one activity scope. A single
 * NotificationSettingsPresenter serves as both the view's output and the interactor's output. The
 * interactor input resolves to NotificationSettingsInteractor, whose binding must come from
 * elsewhere in the graph.
 */
package ru.dalretra.android.viper.di.modules

import dagger.Module
import dagger.Provides

import ru.dalretra.android.viper.di.annotation.ActivityScope
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractor
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractorInput
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractorOutput
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsPresenter
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsViewOutput

@Module
class NotificationSettingsModule {
    @ActivityScope
    @Provides
    fun provideNotificationSettingsPresenter() = NotificationSettingsPresenter()

    @ActivityScope
    @Provides
    fun provideNotificationSettingsInteractorInput(interactor: NotificationSettingsInteractor): NotificationSettingsInteractorInput = interactor

    /**
     * Because the presenter binding is scoped, this alias and the interactor-output alias below
     * share one instance per component.
     */
    @ActivityScope
    @Provides
    fun provideNotificationSettingsViewOutput(presenter: NotificationSettingsPresenter): NotificationSettingsViewOutput = presenter

    @ActivityScope
    @Provides
    fun provideNotificationSettingsInteractorOutput(presenter: NotificationSettingsPresenter): NotificationSettingsInteractorOutput = presenter
}
