/*
 * Gives access by index to dated records, each carrying a correction flag and log text.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.platform.PlatformDate

interface RecordSource {
    data class Record(val date: PlatformDate, val hasCorrection: Boolean, val log: String)

    fun recordAt(index: Int): Record?
}
