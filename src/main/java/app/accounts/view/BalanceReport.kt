/*
 * Holds a balance summary made of totals, current figures and a per-currency breakdown, and can be
 * serialized. The nine top-level figures are Amount values in Instrument2 data, while each
 * currency entry keeps plain Decimal numbers.
 */
package app.accounts.view

import app.budget.Instrument2 as Currency
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import amount.Amount
import ru.dalretra.mobile.platform.ChartValue
import ru.dalretra.mobile.platform.Decimal

/**
 * Fixed serial names keep the encoded type names apart from this class's Kotlin package, so moving
 * the class does not change them.
 */
@Serializable
@SerialName("ru.dalretra.mobile.domain.interactor.accounts.model.BalanceReport")
data class BalanceReport(
    val totalHave: Amount<Currency.Data>,
    val totalMinus: Amount<Currency.Data>,
    val totalBalance: Amount<Currency.Data>,
    val have: Amount<Currency.Data>,
    val minus: Amount<Currency.Data>,
    val balance: Amount<Currency.Data>,
    val available: Amount<Currency.Data>,
    val debt: Amount<Currency.Data>,
    val lend: Amount<Currency.Data>,
    val currencyReports: List<CurrencyBalanceReport>,
) {

    @Serializable
    @SerialName("ru.dalretra.mobile.domain.interactor.accounts.model.BalanceReport.CurrencyBalanceReport")
    data class CurrencyBalanceReport(
        val id: String,
        val symbol: String,

        @Serializable(with = ChartValue::class)
        val sum: Decimal,

        @Serializable(with = ChartValue::class)
        val equivalent: Decimal,

        @Serializable(with = ChartValue::class)
        val percent: Decimal,
    )


    /**
     * An empty companion lets other code add extension functions on BalanceReport.Companion.
     */
    companion object {}
}
