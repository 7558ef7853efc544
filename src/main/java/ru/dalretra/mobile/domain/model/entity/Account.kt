/*
 * Defines an account entity whose stored fields are read and written through Kotlin property
 * delegates. Each delegate gets a key object from the companion, and that key casts a managed
 * object to Account and reads the matching property. Links to other entities go through
 * OneToOneRelationship, and plain values go through PropertyDelegate. clearChanged runs the base
 * behaviour first and then puts most fields back to fixed defaults. Nested types give the balance
 * correction modes with their text form and parsing, a serializable pending balance difference,
 * and the account kinds.
 */
package ru.dalretra.mobile.domain.model.entity

import app.budget.Instrument2 as Instrument
import app.budget.Place as Company
import kotlinx.serialization.Serializable

import delegates.PropertyDelegate
import delegates.PropertyKey

import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The context and id are passed unchanged to ManagedObject; every field below stores its value
 * through the delegates rather than in a backing field of its own.
 */
class Account(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {

    // Keys that read each persisted property from an account
    companion object {
        /**
         * Each key casts its argument to Account, so calling read with any other kind of managed
         * object throws ClassCastException. The same key object is handed to the delegate of the
         * property it reads, which pairs each delegate with the getter that reads its value back.
         */
        val companyAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).company
        }
        val connectionAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).connection
        }
        val instrumentAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).instrument
        }
        val roleAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).role
        }
        val typeAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).type
        }
        val titleAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).title
        }
        val balanceAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).balance
        }
        val creditLimitAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).creditLimit
        }
        val startBalanceAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).startBalance
        }
        val pendingBalanceDiffAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).pendingBalanceDiff
        }
        val balanceCorrectionTypeAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).balanceCorrectionType
        }
        val inBalanceAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).isInBalance
        }
        val archivedAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).isArchived
        }
        val savingsAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).isSavings
        }
        val smsRecognitionEnabledAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).isSmsRecognitionEnabled
        }
        val syncIdsAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).syncIds
        }
        val openingAmountAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).openingAmount
        }
        val openingDateAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).openingDate
        }
        val capitalizationAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).capitalization
        }
        val interestRateAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).interestRate
        }
        val endDateOffsetAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).endDateOffset
        }
        val endDateOffsetIntervalAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).endDateOffsetInterval
        }
        val payoffStepAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).payoffStep
        }
        val payoffIntervalAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).payoffInterval
        }
        val gracePeriodEndDateAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).gracePeriodEndDate
        }
        val totalAmountDueAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Account).totalAmountDue
        }
    }

    /**
     * These four fields go through OneToOneRelationship with the key that reads them. Company is
     * the imported Place type under an alias. Instrument is the only non-nullable one of the four
     * and is not reset by clearChanged.
     */
    var company: Company? by OneToOneRelationship(companyAccessor)
    var connection: Connection? by OneToOneRelationship(connectionAccessor)
    var instrument: Instrument by OneToOneRelationship(instrumentAccessor)
    var role: User? by OneToOneRelationship(roleAccessor)
    /**
     * Scalar fields use PropertyDelegate. Every nullable one here is set to null by clearChanged,
     * while the non-nullable ones get a fixed value there or, for title, are left as they are.
     */
    var type: Type by PropertyDelegate(typeAccessor)
    var title: String by PropertyDelegate(titleAccessor)
    var balance: Decimal by PropertyDelegate(balanceAccessor)
    var creditLimit: Decimal by PropertyDelegate(creditLimitAccessor)
    var startBalance: Decimal by PropertyDelegate(startBalanceAccessor)
    var pendingBalanceDiff: PendingBalanceDiff? by PropertyDelegate(pendingBalanceDiffAccessor)
    var balanceCorrectionType: BalanceCorrectionType by PropertyDelegate(balanceCorrectionTypeAccessor)
    var isInBalance: Boolean by PropertyDelegate(inBalanceAccessor)
    var isArchived: Boolean by PropertyDelegate(archivedAccessor)
    var isSavings: Boolean by PropertyDelegate(savingsAccessor)
    var isSmsRecognitionEnabled: Boolean by PropertyDelegate(smsRecognitionEnabledAccessor)
    /**
     * List<*> leaves the element type open, so code reading syncIds has to check or cast each
     * element before using it as a concrete type.
     */
    var syncIds: List<*>? by PropertyDelegate(syncIdsAccessor)
    var openingAmount: Decimal? by PropertyDelegate(openingAmountAccessor)
    var openingDate: PlatformDate? by PropertyDelegate(openingDateAccessor)
    var capitalization: Boolean? by PropertyDelegate(capitalizationAccessor)
    var interestRate: Float? by PropertyDelegate(interestRateAccessor)
    var endDateOffset: Int? by PropertyDelegate(endDateOffsetAccessor)
    var endDateOffsetInterval: String? by PropertyDelegate(endDateOffsetIntervalAccessor)
    var payoffStep: Int? by PropertyDelegate(payoffStepAccessor)
    var payoffInterval: String? by PropertyDelegate(payoffIntervalAccessor)
    var gracePeriodEndDate: PlatformDate? by PropertyDelegate(gracePeriodEndDateAccessor)
    var totalAmountDue: Decimal? by PropertyDelegate(totalAmountDueAccessor)

    // An account without a role matches every user
    fun matchesUserId(userId: String): Boolean {
        // If role is null the check stops at once and gives true for any id. Otherwise the role's
        // id must equal userId exactly, so a role with id "a" checked against "b" gives false.
        return role == null || role!!.id == userId
    }

    // Resets the properties to their default values
    override fun clearChanged() {
        // The base reset runs before the field assignments. Instrument and title are not assigned
        // here and keep whatever values they held.
        super.clearChanged()
        company = null
        connection = null
        role = null
        // After this runs, an account reads as a cash account with zero balance, zero credit limit
        // and zero start balance, and with no company, connection or role.
        type = Type.CASH
        balance = Decimal.ZERO
        creditLimit = Decimal.ZERO
        startBalance = Decimal.ZERO
        pendingBalanceDiff = null
        // REQUEST is the default correction mode and isInBalance starts as true, while the
        // archived, savings and SMS recognition flags start as false.
        balanceCorrectionType = BalanceCorrectionType.REQUEST
        isInBalance = true
        isArchived = false
        isSavings = false
        isSmsRecognitionEnabled = false
        syncIds = null
        openingAmount = null
        openingDate = null
        capitalization = null
        interestRate = null
        endDateOffset = null
        endDateOffsetInterval = null
        payoffStep = null
        payoffInterval = null
        gracePeriodEndDate = null
        totalAmountDue = null
    }

    /// Balance correction modes.
    enum class BalanceCorrectionType {
        CREATE_CORRECTION,
        UPDATE_BALANCE,
        REQUEST,
        DISABLED;

        /**
         * The text form is camel case and differs from the constant name, so UPDATE_BALANCE prints
         * as updateBalance. parse maps each of these four strings back to its constant, so
         * toString followed by parse returns the same mode.
         */
        override fun toString(): String {
            return when(this) {
                CREATE_CORRECTION -> "createCorrection"
                UPDATE_BALANCE -> "updateBalance"
                REQUEST -> "request"
                DISABLED -> "disabled"
            }
        }

        companion object {
            /**
             * Matching is exact and case-sensitive on the camel-case text. parse("request") gives
             * REQUEST, while parse("REQUEST"), any unknown string or a null name falls to the else
             * branch and gives null, so callers must handle a null result.
             */
            fun parse(name: String?): BalanceCorrectionType? = name.let {
                when(it) {
                    "createCorrection" -> CREATE_CORRECTION
                    "updateBalance" -> UPDATE_BALANCE
                    "request" -> REQUEST
                    "disabled" -> DISABLED
                    else -> null
                }
            }
        }
    }

    /**
     * All four fields are required, with no defaults. The date is written by
     * CalendarDateSerializer instead of the default for PlatformDate, and source reuses
     * Transaction.Source.
     */
    @Serializable
    data class PendingBalanceDiff(
        val balance: Decimal,
        @Serializable(with = CalendarDateSerializer::class)
        val date: PlatformDate,
        val diff: Decimal,
        val source: Transaction.Source
    ) {
        fun toJson(): String {
            return Json.encode(serializer(), this)
        }
    }

    /**
     * CASH is the kind that clearChanged assigns. No text form or parser is defined here, unlike
     * BalanceCorrectionType.
     */
    enum class Type {
        CASH, CARD, CHECKING, LOAN, DEPOSIT, EMONEY, DEBT
    }
}
