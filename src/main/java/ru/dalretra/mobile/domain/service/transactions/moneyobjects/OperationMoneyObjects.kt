/*
 * Builds and updates the timeline row for one income or outcome transaction, holding only the side
 * its type names. The companion's create reads a Transaction, picks that side's account and signed
 * sum, and yields null when the account belongs to someone else, so callers must skip null
 * results. Fields are read-only. split takes a map of changes keyed by the changed model class,
 * runs the account, tag and payee parts through the inherited apply helpers, and returns the
 * change kind with a new copy. copy, equals and hashCode all cover the same thirteen constructor
 * values, so two rows built from the same data compare and hash equal.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import amount.Amount
import kotlin.reflect.KClass
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * The sum is signed by the transaction type, accountBalance starts null from create, and
 * balanceChange is whatever the caller passed in.
 */
class OperationMoneyObjects(
    override val id: String,
    override val date: PlatformDate,
    override val created: Long,
    val tags: List<TagItem>?,
    val account: TimelineAccount,
    // With consideration of balance operations +income, -outcome
    val sum: Amount<Instrument2.Data>,
    val payee: Payee?,
    val comment: String?,
    val qrCode: String?,
    override val accountBalance: Amount<Instrument2.Data>? = null,
    override val balanceChange: Decimal? = null,
    val viewed: Boolean = true,
    override val selected: Boolean = false
) : TimelineTransaction(id, date, created, accountBalance, balanceChange) {
    companion object {
        /**
         * getType and typeCode both return this one value for every instance; the transfer model
         * wraps a different number.
         */
        private val TYPE_CODE = TimelineItemType.wrap(10010)

        fun typeCode() = TYPE_CODE

        /**
         * The income account and amount are used only for INCOME; any other type takes the outcome
         * side. Example: an OUTCOME with outcome 250 gives the outcome account and a sum of -250,
         * in that account's instrument.
         */
        fun create(transaction: Transaction, userId: String, balanceChange: Decimal? = null): OperationMoneyObjects? {
            val account = TimelineAccount(
                if (transaction.type == MoneyObject.Type.INCOME) transaction.incomeAccount else transaction.outcomeAccount,
                userId
            )
            if (account.isForeignOwner) {
                return null
            }
            // Arguments are positional in constructor order; accountBalance is left null and
            // selected false, and only copy can set them afterwards.
            return OperationMoneyObjects(
                transaction.id,
                transaction.date,
                DateUtils2.timestamp(transaction.created),
                transaction.tag?.map { TagItem(it) }?.toMutableList(),
                account,
                if (transaction.type == MoneyObject.Type.INCOME) {
                    Amount(transaction.income, transaction.incomeAccount.instrument.toData())
                } else {
                    Amount(transaction.outcome.negate(), transaction.outcomeAccount.instrument.toData())
                },
                Payee.create(transaction.merchant, transaction.payee),
                transaction.comment,
                transaction.qrCode,
                null,
                balanceChange,
                transaction.viewed,
                false
            )
        }
    }

    override fun getType() = TYPE_CODE

    // No operation of this model is a placeholder: each one stands for a recorded transaction.
    val isPlaceholder: Boolean get() = false

    /**
     * Account changes run first and take priority: their kind is kept even when tags or payee also
     * change, and later parts only fill changeType while it is still null. Any DELETE ends the
     * walk at once.
     */
    override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelineTransaction> {
        var result: TimelineTransaction = this
        var changeType: ChangeType? = null
        if (changes.containsKey(TimelineAccount::class)) {
            val (accountChange, accountItem) = applyAccountChanges(
                this.account,
                changes.getValue(TimelineAccount::class)
            )
            changeType = accountChange
            // A deleted account, or one that is now foreign-owned, removes the row; the unchanged
            // original is returned with DELETE.
            if (changeType == ChangeType.DELETE || accountItem.isForeignOwner) {
                return ChangeType.DELETE to this
            }
            if (changeType != null) {
                // The sum keeps its value and only takes the new account's instrument, so an
                // account currency change relabels the amount without converting it.
                result = copy(
                    account = accountItem,
                    sum = sum.copy(instrument = accountItem.instrument)
                )
            }
        }
        if (changes.containsKey(TagItem::class)) {
            val (tagsChange, tags) = applyTagChanges(this.tags, changes.getValue(TagItem::class))
            // The copy is made even when tagsChange is null, using whatever list applyTagChanges
            // returned. An UPDATE that leaves a null or empty list stores null. The cast holds
            // because result is either this or a copy of this class.
            result = if (tagsChange == ChangeType.UPDATE && tags.isNullOrEmpty()) {
                (result as OperationMoneyObjects).copy(tags = null)
            } else {
                (result as OperationMoneyObjects).copy(tags = tags)
            }
            // Unlike the account branch, a tag DELETE returns the tag-updated copy rather than
            // this.
            if (tagsChange == ChangeType.DELETE) {
                return ChangeType.DELETE to result
            }
            if (changeType == null) {
                changeType = tagsChange
            }
        }
        if (changes.containsKey(Payee::class)) {
            val (payeeChange, item) = applyPayeeChanges(this.payee, changes.getValue(Payee::class))
            if (payeeChange == ChangeType.DELETE) {
                return ChangeType.DELETE to result
            }
            // Payee is replaced only when a change kind is reported; the cast holds for the same
            // reason as in the tag branch.
            if (payeeChange != null) {
                result = (result as OperationMoneyObjects).copy(payee = item)
            }
            if (changeType == null) {
                changeType = payeeChange
            }
        }
        return changeType to result
    }

    /**
     * The row is keyed by the transaction's own date, created timestamp and id.
     */
    override fun createRow(defaultDate: PlatformDate): TimelineRowValue =
        TimelineRowValue(this.date, TimelineRowValue.RowType.TRANSACTION, this.created, this.id)


    /**
     * Hand-written copy in the manner of a data class; every parameter defaults to the current
     * value, so callers name only what changes.
     */
    fun copy(id: String = this.id,
    date: PlatformDate = this.date,
    created: Long = this.created,
    tags: List<TagItem>? = this.tags,
    account: TimelineAccount = this.account,
    sum: Amount<Instrument2.Data> = this.sum,
    payee: Payee? = this.payee,
    comment: String? = this.comment,
    qrCode: String? = this.qrCode,
    accountBalance: Amount<Instrument2.Data>? = this.accountBalance,
    balanceChange: Decimal? = this.balanceChange,
    viewed: Boolean = this.viewed,
    selected: Boolean = this.selected
    ): OperationMoneyObjects {
        return OperationMoneyObjects(id, date, created, tags, account, sum, payee, comment, qrCode, accountBalance, balanceChange, viewed, selected)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OperationMoneyObjects) {
            return false
        }
        return id == other.id &&
            date == other.date &&
            created == other.created &&
            tags == other.tags &&
            account == other.account &&
            sum == other.sum &&
            payee == other.payee &&
            comment == other.comment &&
            qrCode == other.qrCode &&
            accountBalance == other.accountBalance &&
            balanceChange == other.balanceChange &&
            viewed == other.viewed &&
            selected == other.selected
    }

    /**
     * Folds the fields in the same order equals compares them, multiplying by 31 each step; a null
     * field adds 0 and a boolean adds 1 or 0, so equal instances hash equally.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + date.hashCode()
        result = result * 31 + created.hashCode()
        result = result * 31 + (tags?.hashCode() ?: 0)
        result = result * 31 + account.hashCode()
        result = result * 31 + sum.hashCode()
        result = result * 31 + (payee?.hashCode() ?: 0)
        result = result * 31 + (comment?.hashCode() ?: 0)
        result = result * 31 + (qrCode?.hashCode() ?: 0)
        result = result * 31 + (accountBalance?.hashCode() ?: 0)
        result = result * 31 + (balanceChange?.hashCode() ?: 0)
        result = result * 31 + (if (viewed) 1 else 0)
        result = result * 31 + (if (selected) 1 else 0)
        return result
    }

    override fun toString(): String =
        "TimelineTransactionItem(id=$id, date=$date, created=$created, tags=$tags, account=$account" +
            ", sum=$sum, payee=$payee, comment=$comment, qrCode=$qrCode, accountBalance=$accountBalance" +
            ", balanceChange=$balanceChange, viewed=$viewed, selected=$selected)"
}
