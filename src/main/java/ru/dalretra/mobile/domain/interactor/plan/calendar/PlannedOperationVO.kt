/*
 * Models the rows of a plan calendar as a sealed hierarchy of serializable view objects for
 * planned transactions, transfers and debts. Each subclass keeps its own raw fields and passes the
 * base constructor one common shape: an icon, a main sum, an optional second sum, an account and a
 * payee. Code that reads the base type therefore treats every kind of row the same way. The base
 * class stores its values under underscore-prefixed serial names, which differ from the names of
 * the subclasses' overriding properties.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import app.budget.Instrument2 as Instrument
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import amount.Amount
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Base row type. The open properties are overridden by each subclass, but icon and additionalSum
 * are not open: only the subclass constructor calls decide them.
 */
@Serializable
sealed class PlannedOperationVO(
    @SerialName("_id") open val id: String,
    @SerialName("_isPrediction") open val isPrediction: Boolean,
    @SerialName("_isExpired") open val isExpired: Boolean,
    val icon: Icon,
    @SerialName("_title") open val title: String,
    @SerialName("_sum") open val sum: Amount<Instrument.Data>,
    val additionalSum: Amount<Instrument.Data>?,
    @SerialName("_dateText") open val dateText: String,
    @SerialName("_account") open val account: String?,
    @SerialName("_payee") open val payee: String?,
    @SerialName("_comment") open val comment: String?,
    @SerialName("_isSelected") open val isSelected: Boolean,
    @SerialName("_isTodayOrTomorrow") open val isTodayOrTomorrow: Boolean
) : PlanOperationRow {

    /**
     * Icon key plus an optional color; the color stays null when no color is passed, as the
     * transfer and debt rows do.
     */
    @Serializable
    data class Icon(
        val picture: String,
        val color: Int? = null
    )

    enum class PlanType {
        EXPIRED, OTHER, INCOME
    }

    /**
     * Planned transaction row. The icon uses tagIconId, falling back to "tagDefault" when it is
     * null, with tagColor as its color. There is never a second sum. The account must be non-null
     * here, while payee may be null.
     */
    @Serializable
    data class PlannedTransactionVO(
        override val id: String,
        override val isExpired: Boolean,
        val tagIconId: String?,
        val tagColor: Int?,
        override val title: String,
        override val sum: Amount<Instrument.Data>,
        @Serializable(with = CalendarDateSerializer::class) val date: PlatformDate,
        override val dateText: String,
        override val account: String,
        override val payee: String?,
        override val comment: String?,
        override val isPrediction: Boolean,
        override val isSelected: Boolean = false,
        override val isTodayOrTomorrow: Boolean = false
    ) : PlannedOperationVO(
        id = id,
        isPrediction = isPrediction,
        isExpired = isExpired,
        icon = Icon(tagIconId ?: "tagDefault", tagColor),
        title = title,
        sum = sum,
        additionalSum = null,
        dateText = dateText,
        account = account,
        payee = payee,
        comment = comment,
        isSelected = isSelected,
        isTodayOrTomorrow = isTodayOrTomorrow
    )

    /**
     * Planned transfer row. When outcome and income differ, sum is outcome and additionalSum is
     * income. For example, outcome 100 USD and income 90 EUR give sum 100 USD and additionalSum 90
     * EUR. When they are equal, for example both 50, sum is that single amount and additionalSum
     * is null. The base account and payee are null because the two accounts live in outcomeAccount
     * and incomeAccount.
     */
    @Serializable
    data class PlannedTransferVO(
        override val id: String,
        override val isExpired: Boolean,
        override val title: String,
        val outcomeAccount: String,
        val incomeAccount: String,
        val outcome: Amount<Instrument.Data>,
        val income: Amount<Instrument.Data>,
        @Serializable(with = CalendarDateSerializer::class) val date: PlatformDate,
        override val dateText: String,
        override val comment: String?,
        override val isPrediction: Boolean,
        override val isSelected: Boolean = false,
        override val isTodayOrTomorrow: Boolean = false
    ) : PlannedOperationVO(
        id = id,
        isPrediction = isPrediction,
        isExpired = isExpired,
        icon = Icon("transfer"),
        title = title,
        sum = if (outcome != income) outcome else income,
        additionalSum = if (outcome != income) income else null,
        dateText = dateText,
        account = null,
        payee = null,
        comment = comment,
        isSelected = isSelected,
        isTodayOrTomorrow = isTodayOrTomorrow
    )

    /**
     * Planned debt row. The icon is "debtOutcome" only for DebtType.LOAN; every other debt type
     * gets "debtIncome". Payee and additionalSum are always null for this kind of row.
     */
    @Serializable
    data class PlannedDebtVO(
        override val id: String,
        override val isExpired: Boolean,
        val debtType: DebtType,
        override val title: String,
        override val sum: Amount<Instrument.Data>,
        @Serializable(with = CalendarDateSerializer::class) val date: PlatformDate,
        override val dateText: String,
        override val account: String,
        override val comment: String?,
        override val isPrediction: Boolean,
        override val isSelected: Boolean = false,
        override val isTodayOrTomorrow: Boolean = false
    ) : PlannedOperationVO(
        id = id,
        isPrediction = isPrediction,
        isExpired = isExpired,
        icon = Icon(if (debtType == DebtType.LOAN) "debtOutcome" else "debtIncome"),
        title = title,
        sum = sum,
        additionalSum = null,
        dateText = dateText,
        account = account,
        payee = null,
        comment = comment,
        isSelected = isSelected,
        isTodayOrTomorrow = isTodayOrTomorrow
    )
}
