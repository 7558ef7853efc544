package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import app.budget.Instrument2
import kotlin.reflect.KProperty
import amount.Amount
import ru.dalretra.mobile.domain.location.Location
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship
import ru.dalretra.mobile.platform.PlatformDate as Date

/**
 * A transaction entity on top of MoneyOperation; each property is read and written through a
 * delegate keyed by a getter object in Statics, so the delegate can identify the property without
 * reflection.
 */
class Transaction(context: ManagedObjectContext, objectId: ManagedObjectId) : MoneyOperation(context, objectId) {
    var created: Date by PropertyDelegate(Statics.createdGetter)
    var mcc: Int? by PropertyDelegate(Statics.mccGetter)
    var hold: Boolean? by PropertyDelegate(Statics.holdGetter)
    var incomeBankId: String? by PropertyDelegate(Statics.incomeBankIdGetter)
    var outcomeBankId: String? by PropertyDelegate(Statics.outcomeBankIdGetter)
    var location: Location? by PropertyDelegate(Statics.locationGetter)
    /**
     * Setting an invoice runs validateInvoice first, so an amount whose invoiceCurrency lives in
     * another context fails with IllegalStateException and is not stored.
     */
    var incomeInvoice: Amount<Instrument2>? by PropertyDelegate(Statics.incomeInvoiceGetter, ::validateInvoice)
    var outcomeInvoice: Amount<Instrument2>? by PropertyDelegate(Statics.outcomeInvoiceGetter, ::validateInvoice)
    var qrCode: String? by PropertyDelegate(Statics.qrCodeGetter)
    var originalPayee: String? by PropertyDelegate(Statics.originalPayeeGetter)
    var originalMerchantJson: String? by PropertyDelegate(Statics.originalMerchantJsonGetter)
    var viewed: Boolean by PropertyDelegate(Statics.viewedGetter)
    var source: Source? by PropertyDelegate(Statics.sourceGetter)
    var reminderMarker: ReminderMarker? by OneToOneRelationship(Statics.reminderMarkerGetter)

    // An invoice must belong to the same context as the transaction it is set on
    private fun validateInvoice(managedObject: ManagedObject, property: KProperty<*>, invoice: Amount<Instrument2>?) {
        // A null invoice always passes; only a non-null amount is checked against this
        // transaction's context.
        check(invoice == null || invoice.invoiceCurrency.context == managedObject.context) {
            "could not set relationship $property to an object not from the same context"
        }
    }

    enum class Source {
        SMS,
        PUSH,
        PLUGIN,
        SPLIT
    }

    /**
     * Resets every field to the state of a fresh transaction: INSERTED, created now, viewed true
     * and all optional data cleared. super.clearChanged() runs first so the resets here take
     * precedence over the defaults set in MoneyOperation.
     */
    override fun clearChanged() {
        super.clearChanged()
        // Overrides whatever state super.clearChanged() set; a reset transaction counts as
        // inserted, not planned.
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
        // Viewed defaults to true, so only code that sets it false marks a transaction as unseen.
        viewed = true
        source = null
        // Clearing the one-to-one link goes through OneToOneRelationship rather than a plain
        // property delegate.
        reminderMarker = null
    }

    /**
     * True only when the transaction has exactly one tag, that tag's title is in
     * Tag2.correctionTitles, and the comment exactly matches one of balanceCorrectionNames. A null
     * tag list or null comment gives false; two tags give false even if one is a correction tag.
     */
    val isBalanceCorrection: Boolean
        get() {
            // Comparison is exact and case-sensitive, so a comment differing by a trailing period
            // or spacing does not count.
            return tag?.let {
                it.size == 1 && Tag2.correctionTitles.contains(it.first().title)
                        && comment != null && balanceCorrectionNames.contains(comment!!)
            } ?: false
        }

    /**
     * Holds one getter object per property; each instance is shared by all transactions and acts
     * as the key its delegate uses.
     */
    companion object Statics {
        private val createdGetter: PropertyKey<Transaction, Date> = object : PropertyKey<Transaction, Date> {
            override fun get(receiver: Transaction): Date = receiver.created
        }

        private val mccGetter: PropertyKey<Transaction, Int?> = object : PropertyKey<Transaction, Int?> {
            override fun get(receiver: Transaction): Int? = receiver.mcc
        }

        private val holdGetter: PropertyKey<Transaction, Boolean?> = object : PropertyKey<Transaction, Boolean?> {
            override fun get(receiver: Transaction): Boolean? = receiver.hold
        }

        private val incomeBankIdGetter: PropertyKey<Transaction, String?> = object : PropertyKey<Transaction, String?> {
            override fun get(receiver: Transaction): String? = receiver.incomeBankId
        }

        private val outcomeBankIdGetter: PropertyKey<Transaction, String?> = object : PropertyKey<Transaction, String?> {
            override fun get(receiver: Transaction): String? = receiver.outcomeBankId
        }

        private val locationGetter: PropertyKey<Transaction, Location?> = object : PropertyKey<Transaction, Location?> {
            override fun get(receiver: Transaction): Location? = receiver.location
        }

        private val incomeInvoiceGetter: PropertyKey<Transaction, Amount<Instrument2>?> =
            object : PropertyKey<Transaction, Amount<Instrument2>?> {
                override fun get(receiver: Transaction): Amount<Instrument2>? = receiver.incomeInvoice
            }

        private val outcomeInvoiceGetter: PropertyKey<Transaction, Amount<Instrument2>?> =
            object : PropertyKey<Transaction, Amount<Instrument2>?> {
                override fun get(receiver: Transaction): Amount<Instrument2>? = receiver.outcomeInvoice
            }

        private val qrCodeGetter: PropertyKey<Transaction, String?> = object : PropertyKey<Transaction, String?> {
            override fun get(receiver: Transaction): String? = receiver.qrCode
        }

        private val originalPayeeGetter: PropertyKey<Transaction, String?> = object : PropertyKey<Transaction, String?> {
            override fun get(receiver: Transaction): String? = receiver.originalPayee
        }

        private val originalMerchantJsonGetter: PropertyKey<Transaction, String?> =
            object : PropertyKey<Transaction, String?> {
                override fun get(receiver: Transaction): String? = receiver.originalMerchantJson
            }

        private val viewedGetter: PropertyKey<Transaction, Boolean> = object : PropertyKey<Transaction, Boolean> {
            override fun get(receiver: Transaction): Boolean = receiver.viewed
        }

        private val sourceGetter: PropertyKey<Transaction, Source?> = object : PropertyKey<Transaction, Source?> {
            override fun get(receiver: Transaction): Source? = receiver.source
        }

        private val reminderMarkerGetter: PropertyKey<Transaction, ReminderMarker?> =
            object : PropertyKey<Transaction, ReminderMarker?> {
                override fun get(receiver: Transaction): ReminderMarker? = receiver.reminderMarker
            }

        // Comments of automatic balance correction transactions in each supported language
        private val balanceCorrectionNames = setOf(
                "Автоматическая корректировка баланса счета",
                "Account balance autocorrection",
                "Автоматичне коригування балансу рахунку",
                "Ajuste automático del saldo de la cuenta.",
                "Ajuste automático do saldo da conta."
        )

        /**
         * Public accessors expose the private keys so code outside the class can refer to a
         * specific property.
         */
        fun getCreatedGetter() = createdGetter

        fun getBalanceCorrectionNames() = balanceCorrectionNames

        fun getMccGetter() = mccGetter

        fun getHoldGetter() = holdGetter

        fun getIncomeBankIdGetter() = incomeBankIdGetter

        fun getOutcomeBankIdGetter() = outcomeBankIdGetter

        fun getLocationGetter() = locationGetter

        fun getIncomeInvoiceGetter() = incomeInvoiceGetter

        fun getOutcomeInvoiceGetter() = outcomeInvoiceGetter

        fun getQrCodeGetter() = qrCodeGetter

        fun getOriginalPayeeGetter() = originalPayeeGetter

        fun getOriginalMerchantJsonGetter() = originalMerchantJsonGetter

        fun getViewedGetter() = viewedGetter

        fun getSourceGetter() = sourceGetter

        fun getReminderMarkerGetter() = reminderMarkerGetter
    }
}
