/*
 * Decides whether a Place passes the base checks, then a country filter, then a keyword search
 * over its normalized title and fullTitle. The first failing check returns false, and an empty set
 * skips its check. equals and hashCode add keywords, accountIds and matchAll to the base fields.
 */
package ru.dalretra.mobile.domain.model.predicate

import app.budget.Place
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.platform.normalize

class CommentPredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    keywords: Collection<String>? = null,
    accountIds: Collection<String>? = null,
    val matchAll: Boolean = false
) : BasePredicate(ids, excludedIds, changed) {

    val keywords: Set<String> = keywords?.toSet() ?: emptySet()
    val accountIds: Set<String> = accountIds?.toSet() ?: emptySet()

    /**
     * Both entry points route to matchesTransaction, so any object that is not a Place throws
     * ClassCastException.
     */
    override fun matches(obj: Any) = matchesTransaction(obj as Place)

    override fun matchesObject(t: ManagedObject) = matchesTransaction(t as Place)

    fun matchesTransaction(t: Place): Boolean {
        if (!super.matchesObject(t)) return false
        // accountIds is tested against t.country, not against an account field.
        if (accountIds.isNotEmpty() && !accountIds.contains(t.country)) return false
        if (keywords.isNotEmpty()) {
            // Each keyword and both text fields pass through normalize, so they are compared in
            // the same form.
            val comment = t.title.normalize()
            val payee = t.fullTitle.normalize()
            // Any single keyword is enough: with keywords {x, y}, a place whose fullTitle contains
            // only y still passes.
            return keywords.any { item ->
                item.normalize().let {
                    comment.contains(it) || payee.contains(it)
                }
            }
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        // The is-check lets super.equals run, and super.equals then enforces the exact class.
        if (other !is CommentPredicate) return false
        return super.equals(other) &&
            keywords == other.keywords &&
            accountIds == other.accountIds &&
            matchAll == other.matchAll
    }

    override fun hashCode(): Int {
        return listOf(
            super.hashCode(),
            keywords.hashCode(),
            accountIds.hashCode(),
            matchAll.hashCode()
        ).hashCode()
    }
}

// Other names under which the code imports this predicate.
typealias CompanyFilter = CommentPredicate
typealias CompanyPredicate = CommentPredicate
