/*
 * Account is a persisted managed object whose fields are read and written through the Property and
 * OneToOneRelationship delegates. When a new account is inserted, awakeFromInsert fills in default
 * values. The nested PendingBalanceDiff value is turned into a JSON string and read back from one.
 * Filter picks out accounts by role, type and company, and only narrows further what the base
 * filter already accepts.
 */
package ru.dalretra.mobile.data.model

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.DateSerializer
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DecimalSerializer
import ru.dalretra.mobile.platform.Json

class Account(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
    /**
     * Holds a balance, a date, a difference and a transaction source, and is stored as a single
     * value.
     */
    @Serializable
    data class PendingBalanceDiff(@Serializable(DecimalSerializer::class) val balance: Decimal, @Serializable(DateSerializer::class) val date: Date, @Serializable(DecimalSerializer::class) val diff: Decimal, val source: Transaction.Source) {
        fun toJson(): String = Json.encode(serializer(), this)

        companion object {
            // Any Throwable thrown while decoding is caught and becomes null, so malformed or
            // incompatible JSON yields no pending diff instead of an exception.
            fun fromJson(json: String): PendingBalanceDiff? {
                return try {
                    Json.decode(serializer(), json)
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }

    var company: Company? by OneToOneRelationship()
    var connection: Connection? by OneToOneRelationship()
    var instrument: Instrument by OneToOneRelationship()
    var role: User? by OneToOneRelationship()
    var type: Type by Property()
    var title: String by Property()
    var balance: Decimal by Property()
    var creditLimit: Decimal by Property()
    var startBalance: Decimal by Property()
    var pendingBalanceDiff: PendingBalanceDiff? by Property()
    var isInBalance: Boolean by Property()
    var isArchived: Boolean by Property()
    var isSavings: Boolean by Property()
    var syncIds: List<String>? by Property()
    var enableSms: Boolean by Property()
    var enableCorrection: Boolean by Property()
    var openingAmount: Decimal? by Property()
    var openingDate: Date? by Property()
    var capitalization: Boolean? by Property()
    var interestRate: Float? by Property()
    var endDateOffset: Int? by Property()
    var endDateOffsetInterval: String? by Property()
    var payoffStep: Int? by Property()
    var payoffInterval: String? by Property()
    var gracePeriodEndDate: Date? by Property()
    var totalAmountDue: Decimal? by Property()

    /**
     * Optional fields are reset to null or zero here, and isInBalance and enableCorrection start
     * as true. Instrument and title are not assigned here.
     */
    override fun awakeFromInsert() {
        super.awakeFromInsert()

        company = null
        connection = null
        role = null
        type = Type.CASH
        balance = Decimal.zero
        creditLimit = Decimal.zero
        startBalance = Decimal.zero
        pendingBalanceDiff = null
        isInBalance = true
        isArchived = false
        isSavings = false
        syncIds = null
        enableSms = false
        enableCorrection = true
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

    /**
     * An account with no role belongs to every user. With a role, it belongs only when the role's
     * id equals userId. For example, role id "a" returns false for "b".
     */
    fun belongsTo(userId: String): Boolean {
        role?.let { user ->
            if (user.id != userId) {
                return false
            }
        }
        return true
    }

    enum class Type {
        CASH,
        CARD,
        CHECKING,
        LOAN,
        DEPOSIT,
        EMONEY,
        DEBT
    }

    class Filter : ManagedObject.Filter<Account> {
        var type: MutableSet<Type> = mutableSetOf()
        var company: MutableSet<String?> = mutableSetOf()
        var role: String? = null
        constructor(): super()
        /**
         * The sets are copied, so changing the copy's type or company set leaves the source filter
         * unchanged.
         */
        constructor(filter: Filter): super(filter) {
            this.role = filter.role
            this.type = filter.type.toMutableSet()
            this.company = filter.company.toMutableSet()
        }

        /**
         * An empty set or a null role matches everything. Accounts without a role pass any role
         * filter. A null entry in company matches accounts that have no company, because their
         * company id evaluates to null.
         */
        override fun test(managedObject: Account): Boolean =
                super.test(managedObject)
                        && (role == null || managedObject.role == null || managedObject.role?.id == role)
                        && (type.isEmpty() || managedObject.type in type)
                        && (company.isEmpty() || managedObject.company?.id in company)
    }
}
