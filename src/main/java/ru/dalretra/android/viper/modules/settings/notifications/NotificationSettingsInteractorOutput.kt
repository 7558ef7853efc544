/*
 * This is an empty callback contract from the interactor to the presenter, with no methods
 * declared.
 */
package ru.dalretra.android.viper.modules.settings.notifications

interface NotificationSettingsInteractorOutput {
}
