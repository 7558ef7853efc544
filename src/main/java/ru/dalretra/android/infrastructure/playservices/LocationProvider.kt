package ru.dalretra.android.infrastructure.playservices

import android.location.Location
import ru.dalretra.mobile.platform.PlatformFeature

interface LocationProvider : PlatformFeature {
    val isAvailable: Boolean

    val lastLocation: Location?

    fun stopUpdates()

    suspend fun getLocationAsync(timeoutMs: Long = 5_000L): Location?
}
