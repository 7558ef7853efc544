/*
 * Ties an Amount to a calendar date, which is serialized through CalendarDateSerializer. The empty
 * companion lets extensions be declared on AmountOnDate.Companion.
 */
package amount

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.PlatformDate

@Serializable
@SerialName("ru.dalretra.mobile.domain.amount.AmountOnDate")
data class AmountOnDate<T : Currency2>(
        /** Экземпляр денег */
        val amount: Amount<T>,
        @Serializable(with = CalendarDateSerializer::class) val date: PlatformDate
) {
    companion object
}
