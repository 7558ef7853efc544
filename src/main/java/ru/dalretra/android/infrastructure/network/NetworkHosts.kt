package ru.dalretra.android.infrastructure.network

import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.infrastructure.network.HostResolver

/**
 * The app-wide host resolver, taken from the application's graph.
 */
object NetworkHosts {
    @JvmStatic
    val hostResolver: HostResolver
        get() = DalreTra.getAppComponent().getHostResolver()
}
