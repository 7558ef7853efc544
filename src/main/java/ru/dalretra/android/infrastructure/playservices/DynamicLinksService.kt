package ru.dalretra.android.infrastructure.playservices

import android.content.Intent
import kotlinx.coroutines.Deferred

interface DynamicLinksService {
    fun getDynamicLink(intent: Intent): Deferred<String?>
}
