/*
 * Holds the inputs of a suggestion lookup.
 */
package app.suggest

import location.Location as Location2
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Only type and date are required and every other field defaults to null. As a data class it gets
 * value equality and copy, so callers can vary one field.
 */
data class SuggestParams(
        val type: MoneyObject.Type,
        val date: PlatformDate,
        val id: String? = null,
        val location: Location2? = null,
        val created: PlatformDate? = null,
        val tag: List<String>? = null,
        val payee: TransactionPayee? = null,
        val sum: Decimal? = null,
        val sumInMainCurrency: Decimal? = null,
        val currencyId: String? = null
)
