/*
 * Models a transfer between two accounts as a single timeline row, holding both sides at once.
 * create builds it from a Transaction, storing income as received and outcome negated, and yields
 * null only when both accounts belong to someone else. split applies account changes from the
 * change map to each side in turn. It drops the row on a delete of either account, or once both
 * sides are foreign-owned, and otherwise returns a copy with the new accounts and instruments. Tag
 * and payee entries in the map are not read here, so they leave the row and the change kind as
 * they were.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import amount.Amount
import kotlin.reflect.KClass
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * Both accounts and both amounts are kept; a transfer with one foreign-owned side is still built
 * and shown.
 */
class TransactionTransferItem(
    override val id: String,
    override val date: PlatformDate,
    override val created: Long,
    val incomeAccount: TimelineAccount,
    val outcomeAccount: TimelineAccount,
    val income: Amount<Instrument2.Data>,
    val outcome: Amount<Instrument2.Data>,
    val comment: String?,
    val qrCode: String?,
    override val accountBalance: Amount<Instrument2.Data>? = null,
    override val balanceChange: Decimal? = null,
    override val selected: Boolean = false
) : TimelineTransaction(id, date, created, accountBalance, balanceChange) {
    // The sides as the timeline row names them: money goes from the outcome account to the income one.
    val fromAccount get() = outcomeAccount
    val toAccount get() = incomeAccount
    val fromAmount get() = outcome
    /**
     * For amount: a balanceChange of 3 has signum 1 and picks the outcome side, stored as
     * -outcome; a balanceChange of -3, 0 or null picks the income side.
     */
    val toAmount get() = income
    // The row shows the source side for a positive amount: the receiving side (negative) where the list is
    // filtered by the account the transfer raises, the source side elsewhere.
    val amount: Amount<Instrument2.Data>? get() = if ((balanceChange?.signum() ?: 0) > 0) outcome else income
    companion object {
        /**
         * Wraps a different number from the single-sided model's type code.
         */
        private val TYPE_CODE = TimelineItemType.wrap(10011)

        fun typeCode() = TYPE_CODE

        /**
         * One own account is enough to build the row. Example: income 100 and outcome 100 give an
         * income Amount of 100 and an outcome Amount of -100, each in its own account's
         * instrument.
         */
        fun create(transaction: Transaction, userId: String, balanceChange: Decimal? = null): TransactionTransferItem? {
            val incomeAccount = TimelineAccount(transaction.incomeAccount, userId)
            val outcomeAccount = TimelineAccount(transaction.outcomeAccount, userId)
            if (incomeAccount.isForeignOwner && outcomeAccount.isForeignOwner) {
                return null
            }

            // accountBalance is left null and selected false; only copy can set them afterwards.
            return TransactionTransferItem(
                transaction.id,
                transaction.date,
                DateUtils2.timestamp(transaction.created),
                incomeAccount,
                outcomeAccount,
                Amount(transaction.income, transaction.incomeAccount.instrument.toData()),
                Amount(transaction.outcome.negate(), transaction.outcomeAccount.instrument.toData()),
                transaction.comment,
                transaction.qrCode,
                null,
                balanceChange,
                false
            )
        }
    }

    override fun getType() = TYPE_CODE

    /**
     * Only TimelineAccount entries are read, and the same change payload is applied to the income
     * side first and then to the outcome side.
     */
    override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelineTransaction> {
        var result: TimelineTransaction = this
        var changeType: ChangeType? = null
        if (changes.containsKey(TimelineAccount::class)) {
            val (incomeAccountChange, incomeAccountItem) = applyAccountChanges(
                this.incomeAccount,
                changes.getValue(TimelineAccount::class)
            )
            // An income-side DELETE returns before the outcome side is evaluated.
            if (incomeAccountChange == ChangeType.DELETE) {
                return ChangeType.DELETE to this
            }
            val (outcomeAccountChange, outcomeAccountItem) = applyAccountChanges(
                this.outcomeAccount,
                changes.getValue(TimelineAccount::class)
            )
            // && binds tighter than ||, so this reads: outcome deleted, or both sides now
            // foreign-owned. One foreign-owned side alone keeps the row.
            if (outcomeAccountChange == ChangeType.DELETE
                || incomeAccountItem.isForeignOwner && outcomeAccountItem.isForeignOwner
            ) {
                return ChangeType.DELETE to this
            }
            // If either side changed, both accounts are taken from the helper results, and each
            // amount keeps its value but takes its own account's instrument.
            if (incomeAccountChange != null || outcomeAccountChange != null) {
                result = copy(
                    incomeAccount = incomeAccountItem,
                    outcomeAccount = outcomeAccountItem,
                    income = income.copy(instrument = incomeAccountItem.instrument),
                    outcome = outcome.copy(instrument = outcomeAccountItem.instrument)
                )
            }
            // The income side's kind wins when both sides changed; when neither did, changeType
            // stays null and result is still this.
            changeType = incomeAccountChange ?: outcomeAccountChange
        }

        // With no account entry in the map, the result is (null, this).
        return changeType to result
    }

    override fun createRow(defaultDate: PlatformDate): TimelineRowValue =
        TimelineRowValue(this.date, TimelineRowValue.RowType.TRANSACTION, this.created, this.id)

    /**
     * Hand-written copy in the manner of a data class; every parameter defaults to the current
     * value.
     */
    fun copy(
        id: String = this.id,
        date: PlatformDate = this.date,
        created: Long = this.created,
        incomeAccount: TimelineAccount = this.incomeAccount,
        outcomeAccount: TimelineAccount = this.outcomeAccount,
        income: Amount<Instrument2.Data> = this.income,
        outcome: Amount<Instrument2.Data> = this.outcome,
        comment: String? = this.comment,
        qrCode: String? = this.qrCode,
        accountBalance: Amount<Instrument2.Data>? = this.accountBalance,
        balanceChange: Decimal? = this.balanceChange,
        selected: Boolean = this.selected
    ): TransactionTransferItem {
        return TransactionTransferItem(id, date, created, incomeAccount, outcomeAccount, income, outcome, comment, qrCode, accountBalance, balanceChange, selected)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TransactionTransferItem) {
            return false
        }
        // Compares all twelve constructor values, so two transfers are equal only if every one of
        // them matches.
        return id == other.id &&
            date == other.date &&
            created == other.created &&
            incomeAccount == other.incomeAccount &&
            outcomeAccount == other.outcomeAccount &&
            income == other.income &&
            outcome == other.outcome &&
            comment == other.comment &&
            qrCode == other.qrCode &&
            accountBalance == other.accountBalance &&
            balanceChange == other.balanceChange &&
            selected == other.selected
    }

    /**
     * Folds the fields in the same order as equals with multiplier 31; a null adds 0 and selected
     * adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + date.hashCode()
        result = result * 31 + created.hashCode()
        result = result * 31 + incomeAccount.hashCode()
        result = result * 31 + outcomeAccount.hashCode()
        result = result * 31 + income.hashCode()
        result = result * 31 + outcome.hashCode()
        result = result * 31 + (comment?.hashCode() ?: 0)
        result = result * 31 + (qrCode?.hashCode() ?: 0)
        result = result * 31 + (accountBalance?.hashCode() ?: 0)
        result = result * 31 + (balanceChange?.hashCode() ?: 0)
        result = result * 31 + (if (selected) 1 else 0)
        return result
    }

    override fun toString(): String =
        "TimelineTransferItem(id=$id, date=$date, created=$created, incomeAccount=$incomeAccount" +
            ", outcomeAccount=$outcomeAccount, income=$income, outcome=$outcome, comment=$comment, qrCode=$qrCode" +
            ", accountBalance=$accountBalance, balanceChange=$balanceChange, selected=$selected)"
}
