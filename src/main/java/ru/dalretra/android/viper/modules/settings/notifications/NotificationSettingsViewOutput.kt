/*
 * This is the contract the view calls when the user toggles a notification switch.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import ru.dalretra.android.viper.base.BaseViewOutput

interface NotificationSettingsViewOutput : BaseViewOutput {
    fun onSwitchNotification(id: String, isEnabled: Boolean)
}
