/*
 * Ties an Amount to a platform date for serialization together; the date goes through
 * DateSerializer.
 */
package ru.dalretra.mobile.data.model

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.PlatformDate as Date2
import ru.dalretra.mobile.platform.DateSerializer

@Serializable
data class AmountOnDate<out T : IInstrument>(
    val amount: Amount<T>,
    @Serializable(with = DateSerializer::class)
    val date: Date2,
) {
    companion object
}
