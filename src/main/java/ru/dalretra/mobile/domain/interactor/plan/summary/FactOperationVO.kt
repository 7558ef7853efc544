/*
 * Models operations that have already happened as rows of the plan summary, in three serializable
 * forms: debts, ordinary transactions and transfers. Each subclass keeps its own typed fields,
 * such as a date held as PlatformDate and written through CalendarDateSerializer. From these it
 * derives, at construction, the values the shared base row needs: an icon, a main sum, an optional
 * additional sum, and the account and payee texts. isSelected defaults to false in every subclass,
 * so a row built without it starts unselected. Because all three are data classes, copy(isSelected
 * = true) runs the constructor again and rebuilds the base values from the same inputs.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import amount.Amount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.PlatformDate
import app.budget.Instrument2 as Instrument

// Subclasses override most of these properties, so the base copies are serialized under underscored names.
@Serializable
sealed class FactOperationVO(
    @SerialName("_id")
    open val id: String,
    val icon: PlannedOperationVO.Icon,
    @SerialName("_title")
    open val title: String,
    @SerialName("_sum")
    open val sum: Amount<Instrument.Data>,
    val additionalSum: Amount<Instrument.Data>?,
    @SerialName("_dateText")
    open val dateText: String,
    @SerialName("_account")
    open val account: String?,
    @SerialName("_payee")
    open val payee: String?,
    @SerialName("_comment")
    open val comment: String?,
    @SerialName("_isSelected")
    open val isSelected: Boolean
) : PlanOperationRow {

    /**
     * Debt row. The icon name depends only on debtType: it is "debtOutcome" when debtType is
     * DebtType.LOAN and "debtIncome" for any other value, and only the name is passed to Icon.
     * Debts have no payee and no additional sum, so the base receives null for both. account is
     * non-null here even though the base property allows null.
     */
    @Serializable
    data class Debt(
        @SerialName("id")
        override val id: String,
        @SerialName("debtType")
        val debtType: DebtType,
        @SerialName("title")
        override val title: String,
        @SerialName("sum")
        override val sum: Amount<Instrument.Data>,
        @SerialName("date")
        @Serializable(with = CalendarDateSerializer::class)
        val date: PlatformDate,
        @SerialName("dateText")
        override val dateText: String,
        @SerialName("account")
        override val account: String,
        @SerialName("comment")
        override val comment: String?,
        @SerialName("isSelected")
        override val isSelected: Boolean = false
    ) : FactOperationVO(
        id,
        PlannedOperationVO.Icon(if (debtType == DebtType.LOAN) "debtOutcome" else "debtIncome"),
        title,
        sum,
        null,
        dateText,
        account,
        null,
        comment,
        isSelected
    )

    /**
     * Transaction row. The icon comes from the tag: it falls back to "tagDefault" when tagIconId
     * is null, while tagColor is passed on unchanged, so a null colour stays null. For example,
     * tagIconId = null with tagColor = 0xFF0000 gives Icon("tagDefault", 0xFF0000). Unlike Debt
     * and Transfer, this row carries its payee to the base, and it has no additional sum.
     */
    @Serializable
    data class Transaction(
        @SerialName("id")
        override val id: String,
        @SerialName("tagIconId")
        val tagIconId: String?,
        @SerialName("tagColor")
        val tagColor: Int?,
        @SerialName("title")
        override val title: String,
        @SerialName("sum")
        override val sum: Amount<Instrument.Data>,
        @SerialName("date")
        @Serializable(with = CalendarDateSerializer::class)
        val date: PlatformDate,
        @SerialName("dateText")
        override val dateText: String,
        @SerialName("account")
        override val account: String,
        @SerialName("payee")
        override val payee: String?,
        @SerialName("comment")
        override val comment: String?,
        @SerialName("isSelected")
        override val isSelected: Boolean = false
    ) : FactOperationVO(
        id,
        PlannedOperationVO.Icon(tagIconId ?: "tagDefault", tagColor),
        title,
        sum,
        null,
        dateText,
        account,
        payee,
        comment,
        isSelected
    )

    // With equal value and instrument the outcome alone is shown, otherwise the income with the outcome as additional sum.
    @Serializable
    data class Transfer(
        @SerialName("id")
        override val id: String,
        @SerialName("title")
        override val title: String,
        @SerialName("outcomeAccount")
        val outcomeAccount: String,
        @SerialName("incomeAccount")
        val incomeAccount: String,
        @SerialName("outcome")
        val outcome: Amount<Instrument.Data>,
        @SerialName("income")
        val income: Amount<Instrument.Data>,
        @SerialName("date")
        @Serializable(with = CalendarDateSerializer::class)
        val date: PlatformDate,
        @SerialName("dateText")
        override val dateText: String,
        @SerialName("comment")
        override val comment: String?,
        @SerialName("isSelected")
        override val isSelected: Boolean = false
    ) : FactOperationVO(
        id,
        PlannedOperationVO.Icon("transfer"),
        title,
        if (outcome.sum == income.sum && outcome.instrument == income.instrument) outcome else income,
        if (outcome.sum == income.sum && outcome.instrument == income.instrument) null else outcome,
        dateText,
        null,
        null,
        comment,
        isSelected
    )
}
