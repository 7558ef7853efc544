package ru.dalretra.android.domain.datasync

import app.session.SessionStorage
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.PlatformDate
import sources.PreferencePair

class DataSyncPlatformStorage : PreferencePair {

    override fun getFirst(): PlatformDate? {
        val timestamp = SessionStorage.getDateTimeLastSynchronized()
        // Zero means the last sync time is unset, reported as null.
        return if (timestamp == 0L) {
            null
        } else {
            PlatformDate(timestamp!!)
        }
    }

    /**
     * The time of the last local change: each local save stamps the local timestamp's change time,
     * while its value (the sync point) only ever goes down.
     */
    override fun getSecond(): PlatformDate {
        return DateFactory.fromMillis(SessionStorage.loadLocalTimestamp().changed)!!
    }
}
