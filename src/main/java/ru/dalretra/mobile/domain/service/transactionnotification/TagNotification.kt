package ru.dalretra.mobile.domain.service.transactionnotification

import app.budget.Instrument2
import amount.Amount
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal

/**
 * Notification about a transaction measured against its first tag's totals for the month; amounts
 * other than origin and posted are in the user's currency.
 */
data class TagNotification(
    val transaction: String,
    val type: Type,
    val month: MonthPeriod,
    val origin: Amount<Instrument2.Data>?,
    val posted: Amount<Instrument2.Data>,
    val payee: String?,
    val tagTitle: String?,
    val tagTotal: Amount<Instrument2.Data>,
    val total: Amount<Instrument2.Data>,
    val percent: Decimal,
    val budgetData: BudgetData?,
    val accountTitle: String,
    val accountAvailable: Amount<Instrument2.Data>,
    val isPaidAccount: Boolean
) : TransactionNotificationMarker {

    /**
     * The TO_MEAN variants are chosen only when a mean over previous months could be computed;
     * otherwise total holds the month's whole income or outcome.
     */
    enum class Type {
        INCOME,
        INCOME_TO_MEAN,
        OUTCOME,
        OUTCOME_TO_MEAN,
        OUTCOME_BUDGETED
    }

    /**
     * @property residue сколько осталось потратить
     * @property residuePercent сколько осталось потратить в процентах
     * @property blockedPercent сколько будет заблокировано в процентах
     * @property overspentPercent сколько перерасход/экономия в процентах
     * @property monthPercent какая часть бюджетного месяца в процентах
     */
    data class BudgetData(
        val residue: Amount<Instrument2.Data>,
        val residuePercent: Decimal,
        val blockedPercent: Decimal,
        val overspentPercent: Decimal,
        val monthPercent: Decimal
    )
}
