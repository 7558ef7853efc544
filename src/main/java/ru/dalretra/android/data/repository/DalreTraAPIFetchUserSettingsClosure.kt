/*
 * Receives the settings JSON, turns its text into a RemoteConfig and stores it in the shared
 * reference for a thread waiting on the latch.
 */
package ru.dalretra.android.data.repository

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import ru.dalretra.mobile.data.remoteconfig.RemoteConfig

/**
 * Callback handler for parsing remote config settings
 */
class DalreTraAPIFetchUserSettingsClosure(
    private val result: AtomicReference<RemoteConfig?>,
    private val lock: CountDownLatch
) : (JSONObject) -> Unit {
    override fun invoke(settings: JSONObject) {
        val jsonString = settings.toString()
        result.set(RemoteConfig.fromJson(jsonString))
        // The latch is released only after the config is set, so a thread returning from await
        // sees the stored value.
        lock.countDown()
    }
}
