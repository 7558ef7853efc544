package ru.dalretra.android.viper.domain

import ru.dalretra.android.tableobjects.SMS

/** Filter given SMS list by time stamp.
 *
 * Without a [minDateTimestamp] every SMS matches. Otherwise an SMS matches
 * only if its timestamp is below [minDateTimestamp] minus a margin of 10.
 */
internal class ParseSmsServiceFetchPreviousSmsListPreviousNonCachedSmsListClosure(
        private val minDateTimestamp: Long?
) : (SMS) -> Boolean {
    private fun matches(sms: SMS): Boolean {
        val smsDate = sms.timeStamp!!
        return when (minDateTimestamp) {
            null -> true
            else -> smsDate < minDateTimestamp - 10
        }
    }

    /**
     * Lets the closure be passed directly as a filter predicate over SMS lists.
     */
    override operator fun invoke(item: SMS): Boolean = matches(item)
}
