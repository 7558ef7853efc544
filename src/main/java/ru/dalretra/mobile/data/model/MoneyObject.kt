/*
 * Models a money record with an income side and an outcome side, each an amount plus an account,
 * and derives its kind, its display amounts and its validity from those four values. `type`
 * classifies the record, `opData` picks amounts and instruments from the sides according to that
 * type, and `isValid` checks the combination before it is kept. `Filter` (mutable) and
 * `ImmutableFilter` hold the same criteria and run matching `test` checks against a record, where
 * an empty set, an empty range or a null value means that criterion is ignored.
 * `ImmutableFilter.toMutableFilter` and the two `Filter` copy constructors convert between the
 * forms by copying each criterion.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.AmountFormatter
import ru.dalretra.mobile.platform.PlatformDate as Date2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.normalized

open class MoneyObject(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
    var user by OneToOneRelationship<User>()
    var income by Property<Decimal>()
    var incomeAccount by OneToOneRelationship<Account>()
    var outcome by Property<Decimal>()
    var outcomeAccount by OneToOneRelationship<Account>()
    var comment by Property<String?>()
    var payee by Property<String?>()
    var merchant by OneToOneRelationship<Merchant?>()
    var tag: List<Tag>? by OneToManyRelationship()

    /**
     * Null when the record has no tag list or an empty one; `Filter.test` compares this id against
     * `firstTag`, so a null entry in that set matches untagged records.
     */
    val firstTag: Tag? get() = tag?.firstOrNull()

    /**
     * The branches are tried in order, so a debt account on the income side wins over one on the
     * outcome side. For example, income 100 and outcome 100 on two different non-debt accounts
     * gives TRANSFER. Outcome 50 and income 0 on the same account gives OUTCOME. Income 50 and
     * outcome 50 on the same account still gives TRANSFER, because both amounts are positive.
     */
    val type: Type
        get() =
            when {
                (incomeAccount.type == Account.Type.DEBT) -> Type.LOAN
                outcomeAccount.type == Account.Type.DEBT -> Type.DEBT
                (income.signum() > 0 && outcome.signum() > 0) || incomeAccount != outcomeAccount -> Type.TRANSFER
                income.signum() > 0 -> Type.INCOME
                else -> Type.OUTCOME
            }

    /**
     * Recomputes `type` on each read. LOAN reports the outcome side in both halves and DEBT the
     * income side in both halves; the other types report each side as stored. `Filter.test` reads
     * this value to match instruments.
     */
    open val opData: Data
        get() = when (type) {
            Type.INCOME, Type.TRANSFER -> Data(income, incomeAccount.instrument, outcome, outcomeAccount.instrument)
            Type.OUTCOME -> Data(income, incomeAccount.instrument, outcome, outcomeAccount.instrument)
            Type.LOAN -> Data(outcome, outcomeAccount.instrument, outcome, outcomeAccount.instrument)
            Type.DEBT -> Data(income, incomeAccount.instrument, income, incomeAccount.instrument)
        }

    /**
     * A record with both amounts zero is invalid. With different accounts where either one is a
     * debt account and no merchant is set, it is valid only if `payee` has a character above a
     * space. With one account for both sides it is invalid when both amounts are non-zero.
     * Example: income 0 and outcome 30 on different accounts, the income account being a debt,
     * merchant null and payee "  " gives false.
     */
    val isValid: Boolean
        get() {
            if (AmountFormatter.isNonZero(income) || AmountFormatter.isNonZero(outcome)) {
                if (incomeAccount != outcomeAccount) {
                    if (incomeAccount.type == Account.Type.DEBT || outcomeAccount.type == Account.Type.DEBT) {
                        if (merchant == null) {
                            return payee?.trim { it <= ' ' }?.isNotEmpty() ?: false
                        }
                    }
                } else if (AmountFormatter.isNonZero(income) && AmountFormatter.isNonZero(outcome)) {
                    return false
                }
                return true
            }
            return false
        }

    /**
     * Runs once when the object is first inserted and resets the optional fields to null, so a new
     * record starts with no comment, payee, merchant or tags.
     */
    override fun awakeFromInsert() {
        super.awakeFromInsert()
        comment = null
        payee = null
        merchant = null
        tag = null
    }

    enum class Type {
        INCOME, OUTCOME, TRANSFER, LOAN, DEBT;
    }

    /**
     * Two amounts, each paired with the instrument that `opData` took from the matching account.
     */
    data class Data(
        val income: Decimal,
        val incomeInstrument: Instrument,
        val outcome: Decimal,
        val outcomeInstrument: Instrument,
    )

    /**
     * Mutable criteria for `test`; every criterion that is empty or null is skipped, so a fresh
     * `Filter()` passes whatever the base filter passes.
     */
    open class Filter : ManagedObject.Filter<MoneyObject> {
        var date: Range<Date2> = Range()
        /**
         * Both accessors go through `date` and replace the whole range, so writing one bound keeps
         * the other.
         */
        var fromDate: Date2?
            get() = date.from
            set(value) { date = Range(value, date.to) }
        var toDate: Date2?
            get() = date.to
            set(value) { date = Range(date.from, value) }
        /**
         * Account ids to match. The `set*Accounts` helpers add to this set and never clear it, so
         * calling them twice or after manual edits merges the ids.
         */
        var accounts: MutableSet<String?> = LinkedHashSet()
        var instruments: MutableSet<String?> = LinkedHashSet()
        var tag: MutableSet<String?> = LinkedHashSet()
        var firstTag: MutableSet<String?> = LinkedHashSet()
        var strictTransfer: Boolean = false
        var strictAccounts: Boolean = false
        var incomeAccount: MutableSet<String?> = LinkedHashSet()
        var outcomeAccount: MutableSet<String?> = LinkedHashSet()
        var income: Range<Decimal> = Range()
        var outcome: Range<Decimal> = Range()
        var payee: MutableSet<String?> = LinkedHashSet()
        var merchant: MutableSet<String?> = LinkedHashSet()
        var payeeExcluded: MutableSet<String?> = LinkedHashSet()
        var tagExcluded: MutableSet<String?> = LinkedHashSet()
        var strictPayee: Boolean = true
        var comment: MutableSet<String?> = LinkedHashSet()
        var type: Type? = null
        var hasIncomeFee: Boolean? = null
        var hasOutcomeFee: Boolean? = null

        constructor() : super()

        /**
         * Each set is rebuilt with `toMutableSet`, so later edits to this filter's sets do not
         * reach the source filter's sets.
         */
        constructor(filter: Filter) : super(filter) {
            type = filter.type
            date = filter.date.copy()
            accounts = filter.accounts.toMutableSet()
            instruments = filter.instruments.toMutableSet()
            tag = filter.tag.toMutableSet()
            firstTag = filter.firstTag.toMutableSet()
            strictTransfer = filter.strictTransfer
            strictAccounts = filter.strictAccounts
            incomeAccount = filter.incomeAccount.toMutableSet()
            outcomeAccount = filter.outcomeAccount.toMutableSet()
            this.income = filter.income.copy()
            this.outcome = filter.outcome.copy()
            payee = filter.payee.toMutableSet()
            merchant = filter.merchant.toMutableSet()
            payeeExcluded = filter.payeeExcluded.toMutableSet()
            tagExcluded = filter.tagExcluded.toMutableSet()
            strictPayee = filter.strictPayee
            comment = filter.comment.toMutableSet()
            hasIncomeFee = filter.hasIncomeFee
            hasOutcomeFee = filter.hasOutcomeFee
        }

        /**
         * Builds an editable filter from an immutable one field by field. `toMutableFilter` calls
         * this.
         */
        constructor(filter: ImmutableFilter) : super(filter) {
            type = filter.type
            date = filter.date.copy()
            accounts = filter.accounts.toMutableSet()
            instruments = filter.instruments.toMutableSet()
            tag = filter.tag.toMutableSet()
            firstTag = filter.firstTag.toMutableSet()
            strictTransfer = filter.strictTransfer
            strictAccounts = filter.strictAccounts
            incomeAccount = filter.incomeAccount.toMutableSet()
            outcomeAccount = filter.outcomeAccount.toMutableSet()
            this.income = filter.income.copy()
            this.outcome = filter.outcome.copy()
            payee = filter.payee.toMutableSet()
            merchant = filter.merchant.toMutableSet()
            payeeExcluded = filter.payeeExcluded.toMutableSet()
            tagExcluded = filter.tagExcluded.toMutableSet()
            strictPayee = filter.strictPayee
            comment = filter.comment.toMutableSet()
            hasIncomeFee = filter.hasIncomeFee
            hasOutcomeFee = filter.hasOutcomeFee
        }

        /**
         * Adds the id of each in-balance account of the context's current user, with no check on
         * the account role.
         */
        fun setBalanceAccounts(context: ManagedObjectContext) {
            context.findAccounts(context.findUser())
                .filter { it.isInBalance }
                .forEach { accounts.add(it.id) }
        }

        /**
         * Like `setBalanceAccounts`, but an account is added only when it has no role or its role
         * is this user.
         */
        fun setDefaultAccounts(accounts: Collection<Account>, user: User) {
            accounts
                .filter { it.isInBalance && (it.role == null || it.role == user) }
                .forEach { this.accounts.add(it.id) }
        }

        fun setDefaultAccounts(context: ManagedObjectContext) {
            val user = context.findUser()
            setDefaultAccounts(context.findAccounts(user), user)
        }

        /**
         * Runs the base checks first, then each criterion in turn, returning false at the first
         * one that fails. The object passes only if every criterion that is set accepts it.
         */
        override fun test(managedObject: MoneyObject): Boolean {
            if (!super.test(managedObject)) {
                return false
            }
            // Dates are checked only for `MoneyOperation` instances. Other records pass every date
            // criterion.
            if (managedObject is MoneyOperation) {
                if (date.isNotEmpty() && !date.contains(managedObject.date)) {
                    return false
                }
                // `fromDate` is inclusive and `toDate` (next check) is exclusive: with `fromDate`
                // at the first of a month and `toDate` at the first of the next month, only that
                // month's operations pass.
                if (fromDate != null) {
                    if (managedObject.date < fromDate!!) {
                        return false
                    }
                }
                if (toDate != null) {
                    if (managedObject.date >= toDate!!) {
                        return false
                    }
                }
            }
            // An account match on either side is enough; `incomeAccount` and `outcomeAccount`
            // below constrain each side separately.
            if (accounts.isNotEmpty()) {
                if (!accounts.contains(managedObject.incomeAccount.id) && !accounts.contains(managedObject.outcomeAccount.id)) {
                    return false
                }
            }
            // A record with a null tag list passes only if the set holds null. A non-null list
            // must hold at least one listed tag id, so an empty list always fails here.
            if (tag.isNotEmpty()) {
                if (managedObject.tag == null && !tag.contains(null)) {
                    return false
                }
                managedObject.tag?.let {
                    if (!it.any { tag.contains(it.id) }) {
                        return false
                    }
                }
            }
            if (firstTag.isNotEmpty()) {
                if (!firstTag.contains(managedObject.firstTag?.id)) {
                    return false
                }
            }
            // The instruments from `opData` are tried first. For a `Transaction`, an invoice whose
            // instrument is listed also satisfies the criterion, and with no matching income
            // invoice a missing outcome invoice rejects the record.
            if (instruments.isNotEmpty()) {
                val opData = managedObject.opData
                if (!instruments.contains(opData.incomeInstrument.id) && !instruments.contains(opData.outcomeInstrument.id)) {
                    if (managedObject is Transaction) {
                        val incomeInvoice = managedObject.incomeInvoice
                        if (incomeInvoice != null && instruments.contains(incomeInvoice.instrument.id)) {
                            // the income invoice instrument matches
                        } else {
                            val outcomeInvoice = managedObject.outcomeInvoice ?: return false
                            if (!instruments.contains(outcomeInvoice.instrument.id)) {
                                return false
                            }
                        }
                    } else {
                        return false
                    }
                }
            }
            if (incomeAccount.isNotEmpty()) {
                if (!incomeAccount.contains(managedObject.incomeAccount.id)) {
                    return false
                }
            }
            if (outcomeAccount.isNotEmpty()) {
                if (!outcomeAccount.contains(managedObject.outcomeAccount.id)) {
                    return false
                }
            }
            // Range membership is tested on the raw stored amount, not on the values `opData`
            // reports.
            if (income.isNotEmpty()) {
                if (!income.contains(managedObject.income)) {
                    return false
                }
            }
            if (this.outcome.isNotEmpty()) {
                if (!outcome.contains(managedObject.outcome)) {
                    return false
                }
            }
            // A merchant title takes precedence over the free-text payee. An exact match,
            // including null against a null entry, passes at once. Otherwise a null text fails,
            // and a non-null text is normalized and tested against each non-null entry with the
            // closure that `strictPayee` selects.
            if (payee.isNotEmpty()) {
                val text = managedObject.merchant?.title ?: managedObject.payee
                if (!payee.contains(text)) {
                    val t = text?.normalized ?: return false
                    val matcher: (String) -> Boolean =
                        if (strictPayee) MoneyObjectFilterTestTestClosure(t) else MoneyObjectFilterTestTestClosure2(t)
                    if (!payee.any { it != null && matcher(it) }) {
                        return false
                    }
                }
            }
            if (merchant.isNotEmpty()) {
                if (!merchant.contains(managedObject.merchant?.id)) {
                    return false
                }
            }
            // Compares with the `type` computed from the accounts and amounts, so changing an
            // account can change whether a record matches.
            if (type != null) {
                if (managedObject.type != type) {
                    return false
                }
            }
            // Rejects a record whose payee text, taken as above, is null while null is listed, or
            // equals an entry exactly, or equals an entry after both are normalized.
            if (payeeExcluded.isNotEmpty()) {
                val text = managedObject.merchant?.title ?: managedObject.payee
                if (text == null && payeeExcluded.contains(null)) {
                    return false
                }
                val t = text.normalized
                if (payeeExcluded.contains(text)) {
                    return false
                }
                if (payeeExcluded.any { it != null && t == it.normalized }) {
                    return false
                }
            }
            // The reverse of the `tag` check: a null tag list is rejected only when null is
            // listed, and any single listed tag id rejects the record.
            if (tagExcluded.isNotEmpty()) {
                if (managedObject.tag == null && tagExcluded.contains(null)) {
                    return false
                }
                managedObject.tag?.let {
                    if (it.any { tagExcluded.contains(it.id) }) {
                        return false
                    }
                }
            }
            // Passes on an exact match. Otherwise it passes when some entry's normalized form is a
            // substring of the normalized comment. For example, with the entry "taxi", the comment
            // "taxi home" passes, and a null comment fails.
            if (comment.isNotEmpty()) {
                if (!comment.contains(managedObject.comment)) {
                    val t = managedObject.comment?.normalized ?: return false
                    if (!comment.any { it != null && t.contains(it.normalized) }) {
                        return false
                    }
                }
            }
            // Any non-null fee criterion rejects a record whose two accounts are the same. With
            // different accounts, `true` needs income greater than outcome. For example, income
            // 105 and outcome 100 passes `hasIncomeFee = true` and fails `hasOutcomeFee = true`.
            if (hasIncomeFee != null) {
                if (managedObject.incomeAccount == managedObject.outcomeAccount) {
                    return false
                } else if (hasIncomeFee == true && managedObject.income <= managedObject.outcome) {
                    return false
                } else if (hasIncomeFee == false && managedObject.income > managedObject.outcome) {
                    return false
                }
            }
            // Mirrors the income-fee check with the sides swapped: `true` needs outcome strictly
            // greater than income, and equal amounts count as no fee.
            if (hasOutcomeFee != null) {
                if (managedObject.incomeAccount == managedObject.outcomeAccount) {
                    return false
                } else if (hasOutcomeFee == true && managedObject.outcome <= managedObject.income) {
                    return false
                } else if (hasOutcomeFee == false && managedObject.outcome > managedObject.income) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Read-only form of the same criteria. Its four base fields are passed to the base class,
     * which checks them in `super.test`.
     */
    open class ImmutableFilter(
        override val id: Set<String> = setOf(),
        override val idExcluded: Set<String> = setOf(),
        override val changed: Range<Date2> = Range(),
        override val user: String? = null,
        open val type: Type? = null,
        open val date: Range<Date2> = Range(),
        open val accounts: Set<String?> = setOf(),
        open val instruments: Set<String?> = setOf(),
        open val tag: Set<String?> = setOf(),
        open val firstTag: Set<String?> = setOf(),
        open val strictTransfer: Boolean = false,
        open val strictAccounts: Boolean = false,
        open val incomeAccount: Set<String?> = setOf(),
        open val outcomeAccount: Set<String?> = setOf(),
        open val income: Range<Decimal> = Range(),
        open val outcome: Range<Decimal> = Range(),
        open val payee: Set<String?> = setOf(),
        open val merchant: Set<String?> = setOf(),
        open val payeeExcluded: Set<String?> = setOf(),
        open val tagExcluded: Set<String?> = setOf(),
        open val strictPayee: Boolean = true,
        open val comment: Set<String?> = setOf(),
        open val hasIncomeFee: Boolean? = null,
        open val hasOutcomeFee: Boolean? = null,
    ) : ManagedObject.ImmutableFilter<MoneyObject>(
        id = id,
        idExcluded = idExcluded,
        changed = changed,
        user = user
    ) {
        /**
         * Applies the same sequence of checks as `Filter.test`, except that dates are limited only
         * by `date` membership, with no separate bound checks. Any change to the matching rules
         * has to be made in both methods to keep the two filters in agreement.
         */
        override fun test(managedObject: MoneyObject): Boolean {
            if (!super.test(managedObject)) {
                return false
            }
            if (managedObject is MoneyOperation) {
                if (date.isNotEmpty() && !date.contains(managedObject.date)) {
                    return false
                }
            }
            if (accounts.isNotEmpty()) {
                if (!accounts.contains(managedObject.incomeAccount.id) && !accounts.contains(managedObject.outcomeAccount.id)) {
                    return false
                }
            }
            if (tag.isNotEmpty()) {
                if (managedObject.tag == null && !tag.contains(null)) {
                    return false
                }
                managedObject.tag?.let {
                    if (!it.any { tag.contains(it.id) }) {
                        return false
                    }
                }
            }
            if (firstTag.isNotEmpty()) {
                if (!firstTag.contains(managedObject.firstTag?.id)) {
                    return false
                }
            }
            // As in `Filter.test`, invoice instruments of a `Transaction` are tried only after
            // both `opData` instruments fail to match.
            if (instruments.isNotEmpty()) {
                val opData = managedObject.opData
                if (!instruments.contains(opData.incomeInstrument.id) && !instruments.contains(opData.outcomeInstrument.id)) {
                    if (managedObject is Transaction) {
                        val incomeInvoice = managedObject.incomeInvoice
                        if (incomeInvoice != null && instruments.contains(incomeInvoice.instrument.id)) {
                            // the income invoice instrument matches
                        } else {
                            val outcomeInvoice = managedObject.outcomeInvoice ?: return false
                            if (!instruments.contains(outcomeInvoice.instrument.id)) {
                                return false
                            }
                        }
                    } else {
                        return false
                    }
                }
            }
            if (incomeAccount.isNotEmpty()) {
                if (!incomeAccount.contains(managedObject.incomeAccount.id)) {
                    return false
                }
            }
            if (outcomeAccount.isNotEmpty()) {
                if (!outcomeAccount.contains(managedObject.outcomeAccount.id)) {
                    return false
                }
            }
            if (income.isNotEmpty()) {
                if (!income.contains(managedObject.income)) {
                    return false
                }
            }
            if (outcome.isNotEmpty()) {
                if (!outcome.contains(managedObject.outcome)) {
                    return false
                }
            }
            // The strict and non-strict matchers here are separate closure types from the ones
            // that `Filter` uses.
            if (payee.isNotEmpty()) {
                val text = managedObject.merchant?.title ?: managedObject.payee
                if (!payee.contains(text)) {
                    val t = text?.normalized ?: return false
                    val matcher: (String) -> Boolean =
                        if (strictPayee) MoneyObjectImmutableFilterTestTestClosure(t) else MoneyObjectImmutableFilterTestTestClosure2(t)
                    if (!payee.any { it != null && matcher(it) }) {
                        return false
                    }
                }
            }
            if (merchant.isNotEmpty()) {
                if (!merchant.contains(managedObject.merchant?.id)) {
                    return false
                }
            }
            if (type != null) {
                if (managedObject.type != type) {
                    return false
                }
            }
            if (payeeExcluded.isNotEmpty()) {
                val text = managedObject.merchant?.title ?: managedObject.payee
                if (text == null && payeeExcluded.contains(null)) {
                    return false
                }
                val t = text.normalized
                if (payeeExcluded.contains(text)) {
                    return false
                }
                if (payeeExcluded.any { it != null && t == it.normalized }) {
                    return false
                }
            }
            if (tagExcluded.isNotEmpty()) {
                if (managedObject.tag == null && tagExcluded.contains(null)) {
                    return false
                }
                managedObject.tag?.let {
                    if (it.any { tagExcluded.contains(it.id) }) {
                        return false
                    }
                }
            }
            if (comment.isNotEmpty()) {
                if (!comment.contains(managedObject.comment)) {
                    val t = managedObject.comment?.normalized ?: return false
                    if (!comment.any { it != null && t.contains(it.normalized) }) {
                        return false
                    }
                }
            }
            // A record whose two accounts are the same never passes while either fee criterion is
            // set, whatever its amounts.
            if (hasIncomeFee != null) {
                if (managedObject.incomeAccount == managedObject.outcomeAccount) {
                    return false
                } else if (hasIncomeFee == true && managedObject.income <= managedObject.outcome) {
                    return false
                } else if (hasIncomeFee == false && managedObject.income > managedObject.outcome) {
                    return false
                }
            }
            if (hasOutcomeFee != null) {
                if (managedObject.incomeAccount == managedObject.outcomeAccount) {
                    return false
                } else if (hasOutcomeFee == true && managedObject.outcome <= managedObject.income) {
                    return false
                } else if (hasOutcomeFee == false && managedObject.outcome > managedObject.income) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns a new mutable filter with copied sets, so editing it leaves this instance
         * unchanged.
         */
        override fun toMutableFilter(): MoneyObject.Filter = MoneyObject.Filter(this)
    }
}
