/*
 * Holds one notification's content. Only id, title and body must be given; every other field
 * defaults to null, except autoCancelable, which defaults to true.
 */
package ru.dalretra.android.viper.domain.notification

import android.app.PendingIntent
import android.os.Bundle

data class PushNotification(val id: Int,
                            val title: String?,
                            val body: String?,
                            val tag: String? = null,
                            val actions: List<*>? = null,
                            val extras: Bundle? = null,
                            val ticker: String? = null,
                            val pendingIntent: PendingIntent? = null,
                            val autoCancelable: Boolean = true
)
