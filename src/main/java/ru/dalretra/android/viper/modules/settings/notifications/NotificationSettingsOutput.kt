/*
 * This is an empty output contract for this module, with no methods declared.
 */
package ru.dalretra.android.viper.modules.settings.notifications

interface NotificationSettingsOutput {
}
