package ru.dalretra.android.infrastructure.playservices

import android.content.Intent
import com.google.firebase.FirebaseApp

/**
 * Error reporting, location and dynamic links: Firebase's where the app has been initialized with
 * it, else the reporter that writes to the log and the links service that finds no link.
 */
object PlayServicesModule {
    private val isFirebaseReady: Boolean
        get() = try {
            FirebaseApp.getInstance()
            true
        } catch (e: IllegalStateException) {
            false
        }

    @get:JvmName("playServicesCallback")
    val playServicesCallback: PlayServicesCallback by lazy {
        if (isFirebaseReady) CrashlyticsLogger.instance else LogcatErrorReporter
    }

    val locationProvider: LocationProvider
        @JvmName("locationProvider") get() = LocationUtils.instance

    val intentHandler: IntentHandler by lazy {
        if (isFirebaseReady) FirebaseDynamicLinksService else object : IntentHandler {
            override suspend fun getDynamicLink(intent: Intent?): String? =
                intent?.let { MockDynamicLinksService.getDynamicLink(it).await() }
        }
    }

    @JvmStatic
    fun getPlayServicesCallback() = playServicesCallback

    @JvmStatic
    fun getLocationProvider() = locationProvider

    @JvmStatic
    fun getInstance() = playServicesCallback
}

fun getPlayServicesCallback() = PlayServicesModule.playServicesCallback

fun getLocationProvider() = PlayServicesModule.locationProvider
