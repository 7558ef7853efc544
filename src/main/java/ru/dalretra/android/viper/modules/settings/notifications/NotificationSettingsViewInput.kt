/*
 * This is the contract the presenter calls to hand the view its notification rows.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import ru.dalretra.android.viper.base.BaseViewInput

interface NotificationSettingsViewInput : BaseViewInput {
    fun showNotifications(notifications: List<NotificationVO>)
}
