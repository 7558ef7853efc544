package ru.dalretra.android.infrastructure.playservices

import android.content.Intent

/**
 * Reads the dynamic link that opened the app, or null.
 */
interface IntentHandler {
    suspend fun getDynamicLink(intent: Intent?): String?

    suspend fun handleIntent(intent: Intent?): String? = getDynamicLink(intent)
}
