/*
 * Turns a Transaction into a timeline debt entry. For DEBT transactions it takes the income
 * account and a positive sum, and for every other type the outcome account and a negated sum.
 * create drops a transaction whose account has isForeignOwner set or which has no merchant or
 * payee. split later applies account changes, then payee changes, and reports DELETE in the
 * matching cases. createRow exposes the entry as a TRANSACTION row, and equals, hashCode and
 * toString cover every constructor field, selected included.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import amount.Amount
import app.budget.Instrument2
import kotlin.reflect.KClass
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toTimestamp
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

data class TimelineDebtItem constructor(
    override val id: String,
    override val date: PlatformDate,
    override val created: Long,
    val debtType: DebtType,
    val account: TimelineAccount,
    val sum: Amount<Instrument2.Data>,
    val payee: Payee,
    val comment: String?,
    val qrCode: String?,
    override val accountBalance: Amount<Instrument2.Data>? = null,
    override val balanceChange: Decimal? = null,
    override val selected: Boolean = false
) : TimelineTransaction(
    id,
    date,
    created,
    accountBalance,
    balanceChange
) {

    companion object {
        /**
         * This is one fixed code, shared by typeCode() and getType(), so callers can match the
         * type without holding an instance.
         */
        private val debtTypeCode = TimelineItemType.wrap(10012)
        fun typeCode() = debtTypeCode

        /**
         * localAmount is stored as balanceChange, and accountBalance is always left null here.
         */
        fun create(transaction: Transaction, userId: String, localAmount: Decimal? = null): TimelineDebtItem? {
            val debtObjectKind = MoneyObject.Type.DEBT
            val rawKind = transaction.type
            // The same DEBT-versus-other test picks the sum's side below, so the account and the
            // sum's instrument always come from the same side of the transaction.
            val account = if (rawKind == debtObjectKind) {
                transaction.incomeAccount
            } else {
                transaction.outcomeAccount
            }.let {
                TimelineAccount(it, userId)
            }
            val payee = Payee.create(transaction.merchant, transaction.payee)
            // This returns before the sum is built, so a foreign-owned or payee-less transaction
            // never produces an item.
            if (account.isForeignOwner || payee == null) {
                return null
            }
            val sum = when (transaction.type) {
                // For example, a DEBT income of 100 gives +100, while any other type with an
                // outcome of 100 gives -100 in the outcome account's instrument.
                debtObjectKind -> Amount(transaction.income, transaction.incomeAccount.instrument.toData())
                else -> Amount(transaction.outcome.negate(), transaction.outcomeAccount.instrument.toData())
            }
            return TimelineDebtItem(
                id = transaction.id,
                date = transaction.date,
                created = transaction.created.toTimestamp(),
                debtType = when (rawKind) {
                    // Only LOAN maps to LOAN; DEBT and every other type map to DEBT. A LOAN
                    // therefore uses the outcome side for its account and sum.
                    MoneyObject.Type.LOAN -> DebtType.LOAN
                    else -> DebtType.DEBT
                },
                account = account,
                sum = sum,
                payee = payee,
                comment = transaction.comment,
                qrCode = transaction.qrCode,
                balanceChange = localAmount
            )
        }
    }

    override fun getType() = debtTypeCode

    /**
     * The values in changes are looked up by class key and cast to maps. The account step runs
     * first, and its change type is kept in preference to the payee's.
     */
    override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelineDebtItem> {
        var changeType: ChangeType? = null
        var item = this
        if (changes.containsKey(TimelineAccount::class)) {
            val (type, account) = applyAccountChanges(account, changes.getValue(TimelineAccount::class) as Map<*, *>)
            changeType = type
            // The unmodified this is returned, so the caller receives the item as it stood before
            // the change, marked for deletion.
            if (changeType == ChangeType.DELETE || account.isForeignOwner) {
                return Pair(ChangeType.DELETE, this)
            }
            // The sum keeps its value but takes the new account's instrument, so the amount
            // follows a change of the account's currency.
            item = copy(
                account = account,
                sum = sum.copy(instrument = account.instrument)
            )
        }
        if (changes.containsKey(Payee::class)) {
            val (type, payee) = applyPayeeChanges(this.payee, changes.getValue(Payee::class) as Map<*, *>)
            // Returning item, not this, keeps any account update already applied along with the
            // deletion.
            if (payee == null) {
                return Pair(ChangeType.DELETE, item)
            }
            item = item.copy(payee = payee)
            // For example, when the account step gave a non-null type, that type is reported; the
            // payee's type is used only when the account step gave none or did not run.
            if (changeType == null) changeType = type
        }
        return Pair(changeType, item)
    }

    override fun createRow(defaultDate: PlatformDate): TimelineRowValue {
        val rowType = TimelineRowValue.RowType.TRANSACTION
        // The row takes the item's own date and created values, and its id serves as the uuid.
        return TimelineRowValue(date = date, type = rowType, created = this.created, uuid = id)
    }

    /**
     * Comparing selected means that toggling selection alone makes two otherwise identical items
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelineDebtItem) return false

        if (id != other.id) return false
        if (date != other.date) return false
        if (created != other.created) return false
        if (debtType != other.debtType) return false
        if (account != other.account) return false
        if (sum != other.sum) return false
        if (payee != other.payee) return false
        if (comment != other.comment) return false
        if (qrCode != other.qrCode) return false
        if (accountBalance != other.accountBalance) return false
        if (balanceChange != other.balanceChange) return false
        return selected == other.selected
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + created.hashCode()
        result = 31 * result + debtType.hashCode()
        result = 31 * result + account.hashCode()
        result = 31 * result + sum.hashCode()
        result = 31 * result + payee.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (qrCode?.hashCode() ?: 0)
        result = 31 * result + (accountBalance?.hashCode() ?: 0)
        result = 31 * result + (balanceChange?.hashCode() ?: 0)
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TimelineDebtItem(id=$id, date=$date, created=$created, debtType=$debtType, account=$account, sum=$sum, payee=$payee, comment=$comment, qrCode=$qrCode, accountBalance=$accountBalance, balanceChange=$balanceChange, selected=$selected)"
    }
}
