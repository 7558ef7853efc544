package ru.dalretra.android.notifications

import android.content.Context
import ru.dalretra.android.DalreTra

/**
 * Where the app's notifications are built: the application context their texts and channels come
 * from.
 */
class NotificationCenter private constructor(val context: Context) {
    companion object {
        @JvmStatic
        fun getInstance(): NotificationCenter = NotificationCenter(DalreTra.getAppContext())
    }
}
