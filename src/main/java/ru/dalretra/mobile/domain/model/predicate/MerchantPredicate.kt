/*
 * MerchantPredicate filters merchants by first applying the base checks on tags, ids and the
 * changed date range. It then checks the merchant's title against two optional sets, comparing
 * normalised forms. Both generic overrides cast their argument to Merchant2 and pass it to the
 * typed matches.
 */
package ru.dalretra.mobile.domain.model.predicate

import app.budget.Merchant2
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.platform.normalizeTitle

class MerchantPredicate(
    tags: Collection<*>? = null,
    ids: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    excludedTitles: Collection<String>? = null,
    excludedSubstrings: Collection<String>? = null
) : BasePredicate(tags, ids, changed) {

    /**
     * A null argument becomes an empty set, which switches that check off.
     */
    val excludedTitles: Set<String> = excludedTitles?.toSet() ?: setOf()
    val excludedSubstrings: Set<String> = excludedSubstrings?.toSet() ?: setOf()

    // A non-empty set requires at least one of its entries to match the merchant's title
    fun matches(merchant: Merchant2): Boolean {
        if (!super.matchesObject(merchant)) {
            return false
        }

        if (excludedTitles.isNotEmpty()) {
            // The merchant title is normalised once, while each entry is normalised every time it
            // is compared.
            val comparableTitle = merchant.title.normalizeTitle()
            if (excludedTitles.none { comparableTitle == it.normalizeTitle() }) {
                return false
            }
        }

        if (excludedSubstrings.isNotEmpty()) {
            val comparableTitle = merchant.title.normalizeTitle()
            // For example, the entry "taxi" accepts the title "City taxi", provided normalisation
            // keeps both strings comparable.
            if (excludedSubstrings.none { comparableTitle.contains(it.normalizeTitle()) }) {
                return false
            }
        }

        return true
    }

    /**
     * Any object that is not a Merchant2 makes the cast throw.
     */
    override fun matchesObject(obj: ManagedObject): Boolean =
        matches(obj as Merchant2)

    override fun matches(obj: Any): Boolean =
        matches(obj as Merchant2)
}

// Other names under which the code imports this predicate.
typealias MerchantFilter = MerchantPredicate
