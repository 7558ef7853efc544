/*
 * Represents the app user as a managed object: currency, locale, subscription and payment dates,
 * login, email, a parent user and the day a month starts. Country comes from the currency code,
 * with the locale as fallback, and payment status comes from comparing paidTill with the current
 * time.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.DateDiff
import ru.dalretra.mobile.platform.DateOffset
import ru.dalretra.mobile.platform.FormatOptions

class User : ManagedObject {
    constructor(context: ManagedObjectContext, objectId: ManagedObjectId) : super(context, objectId)

    var currency by OneToOneRelationship<Instrument>()
    var locale by Property<String>()
    var paidTill by Property<Date?>()
    var subscription by Property<String?>()
    var login by Property<String?>()
    var parent by OneToOneRelationship<User?>()
    var email by Property<String?>()
    var created by Property<Date?>()
    /**
     * The validator rejects any value outside 1..31 before it is stored.
     */
    var monthStartDay by Property<Int> { _, _, value ->
        require(value in 1..31) { "monthStartDay must be in 1..31" }
    }

    /**
     * Expects locale as language_country, so "ru_RU" gives FormatOptions("ru", "RU"), and a locale
     * without an underscore makes it[1] throw.
     */
    private fun localeOptions() = locale.split("_").let { FormatOptions(it[0], it[1]) }

    /**
     * Clears every optional field and sets monthStartDay to 1, the lowest value its validator
     * accepts.
     */
    override fun awakeFromInsert() {
        super.awakeFromInsert()
        paidTill = null
        subscription = null
        login = null
        parent = null
        email = null
        created = null
        monthStartDay = 1
    }

    /**
     * Known currency codes map straight to a country code, and any other code uses the locale's
     * country part.
     */
    val country: String
        get() = when (currency.code) {
            "USD" -> {
                // USD users with recent transactions in instrument 12243 count as BY
                val currencyFilter = Transaction.Filter()
                currencyFilter.instruments += "12243"
                // The window runs from 14 days before now.
                currencyFilter.fromDate = DateOffset.addDays(Date(), -14)
                if (context.countTransactions(this, currencyFilter) > 0) "BY" else localeOptions().country()
            }
            "BYN", "BYR" -> "BY"
            "RUB" -> "RU"
            "UAH" -> "UA"
            "KZT" -> "KZ"
            "UZS" -> "UZ"
            "ILS" -> "IL"
            "ARS" -> "AR"
            "BRL" -> "BR"
            "SGD" -> "SG"
            "AED" -> "AE"
            "CLP" -> "CL"
            else -> localeOptions().country()
        }

    /**
     * True when the subscription name contains the ten-year marker, or when paidTill is more than
     * 5 * 365 = 1825 days from now, leap days not counted. A null paidTill gives false.
     */
    fun hasEternalSubscription(): Boolean {
        val subscriptionName = subscription
        if (subscriptionName != null && subscriptionName.contains("10yearssubscription")) {
            return true
        }
        // paid for more than five years ahead
        return paidTill?.let { DateDiff.days(it, Date()) > 5 * 365 } ?: false
    }

    /**
     * Stays true up to and including the paidTill instant itself.
     */
    val isPaid: Boolean
        get() = paidTill != null && paidTill!! >= Date()

    class Filter : ManagedObject.Filter<User>() {
        override fun test(managedObject: User): Boolean {
            // Adds no condition beyond the base filter's test.
            if (!super.test(managedObject)) {
                return false
            }
            return true
        }
    }
}
