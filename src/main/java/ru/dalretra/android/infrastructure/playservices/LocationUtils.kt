/*
 * Provides device locations from the fused location provider and keeps the latest fix. Creating
 * the instance registers periodic updates when permission allows, and every new fix passes through
 * updateLastLocation, which caches it and posts a LastLocationHolder on the app event bus.
 * lastLocation and getLocationAsync return copies of that cache. getLocationAsync requests a
 * one-off background fix, bounded by a timeout, only when the cache is empty and the caller is off
 * the main thread.
 */
package ru.dalretra.android.infrastructure.playservices

import android.location.Location
import android.os.Build
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.sms.SmsService
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.Preferences

class LocationUtils : LocationProvider {
    lateinit var preferences: Preferences
    private var cachedLocation: Location?
    private val singleUpdateRequest: LocationRequest
    private val periodicRequest: LocationRequest
    private val periodicCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            // Null or unchanged fixes are dropped in updateLastLocation, so only new locations
            // reach the bus.
            updateLastLocation(locationResult.lastLocation)
        }
    }

    internal val fusedLocationClient: FusedLocationProviderClient
        get() = LocationServices.getFusedLocationProviderClient(DalreTra.getAppContext())

    private fun registerListener() {
        // Fills the lateinit preferences field; isAvailable calls this before its first read.
        DalreTra.getAppComponent().getPlayServicesClient().inject(this)
    }

    @Synchronized
    private fun updateLastLocation(location: android.location.Location?) {
        if (location != null && (cachedLocation == null || cachedLocation != location)) {
            cachedLocation = location
            val lastLocationHolder = LastLocationHolder()
            lastLocationHolder.setLocation(location)
            DalreTra.getEventBus().post(lastLocationHolder)
        }
    }

    // Subscribes to periodic location updates when a location permission is granted
    private fun requestLocationUpdates(isEnabled: Boolean) {
        // Coarse permission counts only when isEnabled is true; fine permission alone passes the
        // check for either argument.
        if ((isEnabled && ZenUtils.hasPermission(DalreTra.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION"))
                || ZenUtils.hasPermission(DalreTra.getAppContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            fusedLocationClient.requestLocationUpdates(
                    periodicRequest,
                    periodicCallback,
                    Looper.myLooper()
            )
        }
    }

    private suspend fun connectBackground(timeoutMs: Long): android.location.Location? {
        if (!ZenUtils.hasPermission(DalreTra.getAppContext(), "android.permission.ACCESS_BACKGROUND_LOCATION")) return null
        // On timeout the suspension is cancelled, which removes the callback, and null is
        // returned; without background permission null is returned at once.
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine<android.location.Location?> { coroutine ->
                val callback = OneShotLocationCallback(coroutine, this@LocationUtils)
                coroutine.invokeOnCancellation { fusedLocationClient.removeLocationUpdates(callback) }
                fusedLocationClient.requestLocationUpdates(singleUpdateRequest,
                        callback, Looper.myLooper())
            }
        }
    }

    override fun stopUpdates() {
        requestLocationUpdates(false)
    }

    @Synchronized
    private fun copyLastLocation() = cachedLocation?.let { android.location.Location(it) }

    override suspend fun getLocationAsync(timeoutMs: Long): android.location.Location? {
        // E.g. with no cached fix, a main-thread call returns null at once, while a worker-thread
        // call waits up to timeoutMs; that fresh fix is returned without being cached.
        if (copyLastLocation() == null && Looper.getMainLooper() != Looper.myLooper()) {
            return connectBackground(timeoutMs)
        } else {
            return copyLastLocation()
        }
    }

    override val isAvailable: Boolean
        get() {
            // Below API level Q it reports false without reading preferences.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
            if (!this::preferences.isInitialized) {
                registerListener()
            }
            // True when SmsService allows SMS for either value of its boolean argument.
            return SmsService.isSmsAllowed(preferences, false) || SmsService.isSmsAllowed(preferences, true)
        }
    override val lastLocation: android.location.Location?
        get() {
            return copyLastLocation()
        }

    companion object {
        val instance = LocationUtils()
    }

    init {
        cachedLocation = null
        // Set up request for periodic location updates
        periodicRequest = LocationRequest.create().apply {
            setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            // Updates are asked for every 180 s but accepted as often as every 90 s.
            setInterval(180_000L)
            setFastestInterval(90_000L)
        }

        // Set up request to receive a single location update
        singleUpdateRequest = LocationRequest.create().apply {
            setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            setNumUpdates(1)
        }
        // Runs last because it needs periodicRequest already built.
        requestLocationUpdates(true)
    }

    class LastLocationHolder {
        private var location: android.location.Location? = null
        fun setLocation(location: android.location.Location?) {
            this.location = location
        }
    }
}
