/*
 * This is the router for the screen, and it declares no navigation methods.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import javax.inject.Inject

class NotificationSettingsRouter @Inject constructor() {
}
