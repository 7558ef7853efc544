/*
 * A display item that pairs a setting id and its enabled flag with title and description string
 * resources.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import android.support.annotation.StringRes

data class NotificationVO(val id:String, val isEnabled: Boolean, @StringRes val titleRes : Int, @StringRes val descRes : Int)
