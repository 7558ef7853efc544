/*
 * Models a money transaction as a managed object whose fields are Property and
 * OneToOneRelationship delegates, tied to a ManagedObjectContext. On insertion, awakeFromInsert
 * lets the parent do its setup and then sets a default for every field. Sorting goes through
 * TransactionCompareWithClosure, which reaches the parent's comparison through superCompareWith.
 * isCorrection spots balance autocorrection entries from their tag and comment. A mutable Filter
 * and a data-class ImmutableFilter both run the parent filter's test first and then the same
 * transaction checks; toMutableFilter turns an ImmutableFilter into a Filter.
 */
package ru.dalretra.mobile.data.model

import kotlin.reflect.KProperty
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.Decimal

class Transaction(context: ManagedObjectContext, objectId: ManagedObjectId) : MoneyOperation(context, objectId) {
    enum class Source {
        SMS, PUSH, PLUGIN
    }

    companion object {
        /**
         * Exact comment texts that isCorrection accepts; a comment matches only if it equals one
         * of them in full, so any extra spaces or wording make it fail.
         */
        val correctionComments = setOf(
                "Автоматическая корректировка баланса счета",
                "Account balance autocorrection",
                "Автоматичне коригування балансу рахунку"
        )
    }

    //Время создания
    var created by Property<Date>()

    //MCC код (Merchant Category Code)
    var mcc by Property<Int?>()

    //Транзакция в холде
    var hold by Property<Boolean?>()

    //Идентификатор транзакции на стороне банка
    var incomeBankId by Property<String?>()
    /**
     * Counterpart of incomeBankId for the outcome side; filters match bank ids against either
     * side.
     */
    var outcomeBankId by Property<String?>()
    //Местоположение транзакции
    var location by Property<Location?>()

    /**
     * Both invoices share validateInvoice as their validator, so an amount whose instrument
     * belongs to another context is rejected for either side.
     */
    var incomeInvoice by Property<Amount<Instrument>?>(::validateInvoice)
    var outcomeInvoice by Property<Amount<Instrument>?>(::validateInvoice)

    var qrCode by Property<String?>()

    var originalPayee by Property<String?>()

    var originalMerchantJson by Property<String?>()

    var viewed by Property<Boolean>()

    var source by Property<Source?>()

    var reminderMarker by OneToOneRelationship<ReminderMarker?>()

    /**
     * Accepts null, and otherwise requires the amount's instrument to share this object's context;
     * check throws IllegalStateException naming the property when it does not.
     */
    private fun validateInvoice(object_: ManagedObject, property: KProperty<*>, amount: Amount<Instrument>?) {
        check(amount == null || amount.instrument.context == object_.context) { "could not set relationship $property to an object not from the same context" }
    }

    /**
     * super runs first so the parent's defaults are in place before the transaction-specific ones
     * are set.
     */
    override fun awakeFromInsert() {
        super.awakeFromInsert()
        // Sets the inherited state to INSERTED after the parent's setup.
        state = State.INSERTED
        created = Date()
        mcc = null
        hold = null
        incomeBankId = null
        outcomeBankId = null
        location = null
        incomeInvoice = null
        outcomeInvoice = null
        qrCode = null
        originalPayee = null
        originalMerchantJson = null
        // New transactions start as viewed, so a Filter with viewed = false does not match them
        // until viewed is cleared.
        viewed = true
        source = null
        reminderMarker = null
    }

    /**
     * The closure receives this object so it can fall back to superCompareWith for descriptors it
     * does not handle itself.
     */
    override fun compareWith(sortDescriptor: SortDescriptor): Comparator<ManagedObject> {
        return makeComparator(sortDescriptor, TransactionCompareWithClosure(this, sortDescriptor))
    }

    // Gives TransactionCompareWithClosure access to the inherited comparison
    internal fun superCompareWith(sortDescriptor: SortDescriptor): Comparator<ManagedObject> {
        return super.compareWith(sortDescriptor)
    }

    /**
     * True only when there is exactly one tag, its title is in Tag.correctionTitles, and the
     * comment equals one of correctionComments; a null tag or comment gives false.
     */
    fun isCorrection(): Boolean {
        val tag = tag ?: return false
        // Two tags fail here even if one of them is a correction tag; with exactly one, last() is
        // that tag.
        if (tag.size != 1) {
            return false
        }
        if (!Tag.correctionTitles.contains(tag.last().title)) {
            return false
        }
        val comment = comment ?: return false
        return correctionComments.contains(comment)
    }

    class Filter : MoneyOperation.Filter {
        constructor() : super()

        /**
         * Copy constructor: bankId gets a new mutable set, so changes to the copy's set do not
         * reach the source filter.
         */
        constructor(filter: Filter) : super(filter) {
            bankId = filter.bankId.toMutableSet()
            hold = filter.hold
            isTemporary = filter.isTemporary
            viewed = filter.viewed
            hasBankId = filter.hasBankId
        }

        /**
         * Used by ImmutableFilter.toMutableFilter; copies the transaction fields after the parent
         * constructor copies the shared ones.
         */
        constructor(filter: ImmutableFilter) : super(filter) {
            bankId = filter.bankId.toMutableSet()
            hold = filter.hold
            isTemporary = filter.isTemporary
            viewed = filter.viewed
            hasBankId = filter.hasBankId
        }

        /**
         * An empty set means no bank-id constraint; a null Boolean below means that check is
         * skipped.
         */
        var bankId = mutableSetOf<String>()
        var hold: Boolean? = null
        var isTemporary: Boolean? = null
        var viewed: Boolean? = null
        var hasBankId: Boolean? = null

        /**
         * Anything that fails the parent test is rejected first; the checks below apply only to
         * Transaction instances, so other MoneyObjects that pass the parent test pass here too.
         */
        override fun test(managedObject: MoneyObject): Boolean {
            if (!super.test(managedObject)) {
                return false
            }
            if (managedObject is Transaction) {
                // A transaction matches if either its income or its outcome bank id is in the set;
                // if both ids are null, it is rejected whenever the set is non-empty.
                if (bankId.isNotEmpty()) {
                    if (!bankId.contains(managedObject.incomeBankId) && !bankId.contains(managedObject.outcomeBankId)) {
                        return false
                    }
                }
                if (hold != null) {
                    if (managedObject.hold != hold) {
                        return false
                    }
                }
                isTemporary?.let {
                    if (managedObject.hold != true) {
                        if (managedObject.incomeBankId?.contains("[tmp]") != true) {
                            if (managedObject.outcomeBankId?.contains("[tmp]") != true) {
                                return false
                            }
                        }
                    }
                }
                if (viewed != null) {
                    if (managedObject.viewed != viewed) {
                        return false
                    }
                }
                // A transaction counts as having a bank id if either id contains "[tmp]" or
                // "[reg]". For example, incomeBankId "a[reg]" with a null outcomeBankId gives
                // true, so hasBankId = false rejects it.
                hasBankId?.let {
                    val hasBankId = managedObject.incomeBankId?.let {
                        it.contains("[tmp]") || it.contains("[reg]")
                    } == true || managedObject.outcomeBankId?.let {
                        it.contains("[tmp]") || it.contains("[reg]")
                    } == true
                    if (hasBankId != it) {
                        return false
                    }
                }

            }
            return true
        }

    }

    /**
     * Read-only counterpart of Filter; the parent's fields are passed through to
     * MoneyOperation.ImmutableFilter, and the last five are the transaction-specific criteria.
     */
    data class ImmutableFilter(
            override val id: Set<String> = setOf(),
            override val idExcluded: Set<String> = setOf(),
            override val changed: Range<Date> = Range(),
            override val user: String? = null,
            override val type: MoneyObject.Type? = null,
            override val date: Range<Date> = Range(),
            override val accounts: Set<String> = setOf(),
            override val instruments: Set<String> = setOf(),
            override val tag: Set<String> = setOf(),
            override val firstTag: Set<String> = setOf(),
            override val strictTransfer: Boolean = false,
            override val strictAccounts: Boolean = false,
            override val incomeAccount: Set<String> = setOf(),
            override val outcomeAccount: Set<String> = setOf(),
            override val income: Range<Decimal> = Range(),
            override val outcome: Range<Decimal> = Range(),
            override val payee: Set<String> = setOf(),
            override val merchant: Set<String> = setOf(),
            override val payeeExcluded: Set<String> = setOf(),
            override val tagExcluded: Set<String> = setOf(),
            override val strictPayee: Boolean = true,
            override val comment: Set<String> = setOf(),
            override val hasIncomeFee: Boolean? = null,
            override val hasOutcomeFee: Boolean? = null,
            override val state: Set<MoneyOperation.State> = setOf(),
            val bankId: Set<String> = setOf(),
            val hold: Boolean? = null,
            val isTemporary: Boolean? = null,
            val viewed: Boolean? = null,
            val hasBankId: Boolean? = null) : MoneyOperation.ImmutableFilter(id, idExcluded, changed, user, type, date, accounts, instruments, tag, firstTag, strictTransfer, strictAccounts, incomeAccount, outcomeAccount, income, outcome, payee, merchant, payeeExcluded, tagExcluded, strictPayee, comment, hasIncomeFee, hasOutcomeFee, state) {

        // Same checks in the same order as Filter.test; a change to one must be made in the other
        // too, or the two forms will match different transactions.
        override fun test(managedObject: MoneyObject): Boolean {
            if (!super.test(managedObject)) {
                return false
            }
            if (managedObject is Transaction) {
                if (bankId.isNotEmpty()) {
                    if (!bankId.contains(managedObject.incomeBankId) && !bankId.contains(managedObject.outcomeBankId)) {
                        return false
                    }
                }
                if (hold != null) {
                    if (managedObject.hold != hold) {
                        return false
                    }
                }
                isTemporary?.let {
                    if (managedObject.hold != true) {
                        if (managedObject.incomeBankId?.contains("[tmp]") != true) {
                            if (managedObject.outcomeBankId?.contains("[tmp]") != true) {
                                return false
                            }
                        }
                    }
                }
                if (viewed != null) {
                    if (managedObject.viewed != viewed) {
                        return false
                    }
                }
                hasBankId?.let {
                    val hasBankId = managedObject.incomeBankId?.let {
                        it.contains("[tmp]") || it.contains("[reg]")
                    } == true || managedObject.outcomeBankId?.let {
                        it.contains("[tmp]") || it.contains("[reg]")
                    } == true
                    if (hasBankId != it) {
                        return false
                    }
                }

            }
            return true
        }

        // Converts to an editable Filter through its ImmutableFilter constructor, which copies
        // bankId into a new mutable set.
        override fun toMutableFilter(): Filter = Filter(this)
    }
}
