/*
 * Declares the transaction entity, an operation whose bank, location, invoice and import metadata
 * are stored through delegates. Each delegate is built from a companion PropertyKey that reads the
 * property back from a Transaction. The two invoice properties also pass validateInvoice to their
 * delegate, so an amount from another context is rejected. clearChanged resets every added
 * property to a default after the superclass reset. isBalanceCorrection inspects the tags and the
 * comment to recognise automatic balance corrections.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import app.budget.Instrument2
import kotlin.reflect.KProperty
import amount.Amount
import location.Location
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship
import ru.dalretra.mobile.platform.PlatformDate as Date

class Transaction(context: ManagedObjectContext, objectId: ManagedObjectId) : MoneyOperation(context, objectId) {
    /**
     * Non-null, unlike most fields here, so clearChanged gives it a new Date instead of clearing
     * it.
     */
    var created: Date by PropertyDelegate(Statics.createdGetter)
    var mcc: Int? by PropertyDelegate(Statics.mccGetter)
    var hold: Boolean? by PropertyDelegate(Statics.holdGetter)
    var incomeBankId: String? by PropertyDelegate(Statics.incomeBankIdGetter)
    var outcomeBankId: String? by PropertyDelegate(Statics.outcomeBankIdGetter)
    var location: Location? by PropertyDelegate(Statics.locationGetter)
    /**
     * validateInvoice is handed to the delegate as its validator, so this amount gets the
     * same-context check; outcomeInvoice uses the same check.
     */
    var incomeInvoice: Amount<Instrument2>? by PropertyDelegate(Statics.incomeInvoiceGetter, ::validateInvoice)
    var outcomeInvoice: Amount<Instrument2>? by PropertyDelegate(Statics.outcomeInvoiceGetter, ::validateInvoice)
    var qrCode: String? by PropertyDelegate(Statics.qrCodeGetter)
    var originalPayee: String? by PropertyDelegate(Statics.originalPayeeGetter)
    var originalMerchantJson: String? by PropertyDelegate(Statics.originalMerchantJsonGetter)
    var viewed: Boolean by PropertyDelegate(Statics.viewedGetter)
    var source: Source? by PropertyDelegate(Statics.sourceGetter)
    /**
     * Held through OneToOneRelationship rather than PropertyDelegate, like reminder on
     * ReminderMarker.
     */
    var reminderMarker: ReminderMarker? by OneToOneRelationship(Statics.reminderMarkerGetter)

    // An invoice must belong to the same context as the transaction it is set on
    private fun validateInvoice(managedObject: ManagedObject, property: KProperty<*>, invoice: Amount<Instrument2>?) {
        // check throws IllegalStateException with the message below when a non-null invoice's
        // instrument has a different context; null passes, which lets clearChanged set both
        // invoices to null.
        check(invoice == null || invoice.instrument.context == managedObject.context) {
            "could not set relationship $property to an object not from the same context"
        }
    }

    /**
     * Kept in the nullable source property; clearChanged resets it to null, so no constant acts as
     * a default.
     */
    enum class Source {
        SMS,
        PUSH,
        PLUGIN,
        SPLIT
    }

    override fun clearChanged() {
        super.clearChanged()
        // Fields are set only after super.clearChanged(), so these values are what remain; state
        // becomes INSERTED here, while ReminderMarker uses PLANNED.
        state = State.INSERTED
        // A newly constructed Date replaces the old value, because the property cannot hold null.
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
        // viewed resets to true rather than false; it and created are the only added fields reset
        // to a value rather than null.
        viewed = true
        source = null
        reminderMarker = null
    }

    /**
     * True only when the transaction has exactly one tag, that tag's title is in
     * Tag2.correctionWords, and the comment exactly matches one of balanceCorrectionNames. A null
     * tag list or null comment gives false; two tags give false even if one is a correction tag.
     */
    val isBalanceCorrection: Boolean
        get() {
            // let yields a non-null Boolean, so the elvis false applies only when tag is null; for
            // example, one tag with a correction title and comment "Account balance
            // autocorrection" gives true, while "Ajuste automático del saldo de la cuenta" without
            // its final period gives false.
            return tag?.let {
                it.size == 1 && Tag2.correctionWords.contains(it.first().title)
                        && comment != null && balanceCorrectionNames.contains(comment!!)
            } ?: false
        }

    companion object Statics {
        /**
         * Every key below casts its argument to Transaction and reads the property through its
         * delegate; passing another entity type throws ClassCastException.
         */
        private val createdGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).created
        }

        private val mccGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).mcc
        }

        private val holdGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).hold
        }

        private val incomeBankIdGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).incomeBankId
        }

        private val outcomeBankIdGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).outcomeBankId
        }

        private val locationGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).location
        }

        private val incomeInvoiceGetter: PropertyKey =
            object : PropertyKey {
                override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).incomeInvoice
            }

        private val outcomeInvoiceGetter: PropertyKey =
            object : PropertyKey {
                override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).outcomeInvoice
            }

        private val qrCodeGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).qrCode
        }

        private val originalPayeeGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).originalPayee
        }

        private val originalMerchantJsonGetter: PropertyKey =
            object : PropertyKey {
                override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).originalMerchantJson
            }

        private val viewedGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).viewed
        }

        private val sourceGetter: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).source
        }

        private val reminderMarkerGetter: PropertyKey =
            object : PropertyKey {
                override fun read(managedObject: ManagedObject): Any? = (managedObject as Transaction).reminderMarker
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
         * These public accessors expose the private keys and the correction-name set outside the
         * companion; Reminder's companion offers no such accessor for its key.
         */
        fun getCreatedGetter() = createdGetter

        /**
         * Returned as a read-only Set, so callers can match names but the type offers no way to
         * add one.
         */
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
