/*
 * Tests Account objects against an owner, a set of types and a set of companies, after the
 * inherited BasePredicate checks. Each nullable collection argument becomes a set, and an empty
 * set means that field is not filtered. equals and hashCode cover the same fields that matches
 * reads, so predicates built from equal inputs compare equal and hash alike. The untyped matches
 * and matchesObject entry points cast to Account and delegate to the typed matches.
 */
package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.entity.Account

class AccountPredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    val userId: String? = null,
    types: Collection<*>? = null,
    companyIds: Collection<*>? = null
) : BasePredicate(ids = ids, excludedIds = excludedIds, changed = changed) {
    /**
     * Null and empty input both give an empty set, which matches skips, so passing emptyList()
     * filters nothing out.
     */
    val types: Set<Any?> = types?.toSet() ?: emptySet()
    val companyIds: Set<Any?> = companyIds?.toSet() ?: emptySet()

    override fun hashCode(): Int = listOf(
        super.hashCode(),
        userId.hashCode(),
        types.hashCode(),
        companyIds.hashCode()
    ).hashCode()

    /**
     * Both overrides cast, so a non-Account argument throws ClassCastException instead of
     * returning false.
     */
    override fun matches(o: Any): Boolean = matches(o as Account)
    override fun matchesObject(obj: ManagedObject): Boolean = matches(obj as Account)

    override fun equals(other: Any?): Boolean =
        other is AccountPredicate &&
            super.equals(other) &&
            userId == other.userId &&
            types == other.types &&
            companyIds == other.companyIds

    fun matches(account: Account): Boolean {
        // идентификатор
        if (!super.matchesObject(account)) return false
        // владелец
        if (userId != null) {
            // With userId "u1", an account whose role is null passes, role id "u1" passes, and
            // role id "u2" is rejected.
            if (account.role != null) {
                if (account.role?.id != userId) return false // у других счет нет
            } // у нас счет общий
        }
        // тип
        if (types.isNotEmpty()) {
            if (!types.contains(account.type)) return false
        }
        // компания
        if (companyIds.isNotEmpty()) {
            // An account with no company passes only when companyIds contains null.
            if (!companyIds.contains(account.company?.id)) return false
        }

        return true
    }
}

// Other names under which the code imports this predicate.
typealias AccountFilter = AccountPredicate
