/*
 * Resumes the waiting coroutine with the first fix received, unless that coroutine was cancelled,
 * then unregisters itself from the fused location client so no further fixes arrive.
 */
package ru.dalretra.android.infrastructure.playservices

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class OneShotLocationCallback(private val continuation: CancellableContinuation<android.location.Location?>, private val utils: LocationUtils) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)
        if (!continuation.isCancelled) {
            continuation.resume(locationResult.lastLocation)
        }
        utils.fusedLocationClient.removeLocationUpdates(this)
    }

}
