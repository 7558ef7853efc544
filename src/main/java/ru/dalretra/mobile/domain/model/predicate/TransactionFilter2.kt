package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction

class TransactionFilter2 constructor(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange = DateRange(),
    type: MoneyObject.Type? = null,
    date: DateRange = DateRange(),
    incomeAccountIds: Collection<*>? = null,
    income: DateRange = DateRange(),
    instrumentIds: Collection<*>? = null,
    outcome: DateRange = DateRange(),
    outcomeAccountIds: Collection<*>? = null,
    merchantIds: Collection<*>? = null,
    payeeIds: Collection<*>? = null,
    payeeNameFilters: Collection<*>? = null,
    excludedPayeeNames: Collection<*>? = null,
    tagIds: Collection<*>? = null,
    excludedTagIds: Collection<*>? = null,
    commentFilters: Collection<*>? = null,
    excludedCommentFilters: Collection<*>? = null,
    sourceIds: Collection<*>? = null,
    hidden: Boolean? = null,
    planned: Boolean? = null,
    isRecurring: Boolean? = null,
    states: Collection<*>? = null,
    val approved: Boolean? = null,
    val placeholder: Boolean? = null,
    names: Collection<String>? = null,
    val tmpMarked: Boolean? = null,
    val reviewed: Boolean? = null
) : OperationPredicate(
    ids,
    excludedIds,
    changed,
    type,
    date,
    incomeAccountIds,
    income,
    instrumentIds,
    outcome,
    outcomeAccountIds,
    merchantIds,
    payeeIds,
    payeeNameFilters,
    excludedPayeeNames,
    tagIds,
    excludedTagIds,
    commentFilters,
    excludedCommentFilters,
    sourceIds,
    hidden,
    planned,
    isRecurring,
    states
) {
    // Copied into a set, so a null or empty argument becomes an empty set, which disables the name
    // check, and duplicates are dropped.
    val names = names?.toSet() ?: setOf()

    override fun matchesObject(o: ManagedObject): Boolean {
        return matches(o as MoneyObject)
    }

    override fun test(o: Any?): Boolean {
        return matches(o as MoneyObject)
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is TransactionFilter2) {
            false
        } else {
            // Two filters are equal only if the inherited fields and all five added fields match;
            // hashCode combines the same fields.
            super.equals(other) && approved == other.approved && placeholder == other.placeholder && names == other.names && tmpMarked == other.tmpMarked && reviewed == other.reviewed
        }
    }

    override fun hashCode(): Int {
        return listOf<Any?>(
            super.hashCode(),
            approved.hashCode(),
            placeholder.hashCode(),
            names.hashCode(),
            tmpMarked.hashCode(),
            reviewed.hashCode()
        ).hashCode()
    }

    override fun matches(t: MoneyObject): Boolean {
        if (!super.matches(t)) return false
        if (t is Transaction) {
            // Skipped when names is empty; otherwise the income or outcome bank id must be in
            // names, and a transaction with both ids null fails.
            if ((names.isNotEmpty()) && !(names.contains(t.incomeBankId)) && !(names.contains(t.outcomeBankId))) return false

            if (approved != null && t.hold != approved) return false
            // Only whether tmpMarked is null matters; a false value filters exactly like true.
            if (tmpMarked != null) {
                // a held transaction passes, otherwise one of its bank ids must be marked as temporary
                if (t.hold != true) {
                    // A null bank id counts as unmarked, so a transaction that is not held needs
                    // at least one non-null id containing "[tmp]".
                    if ((t.incomeBankId?.contains("[tmp]") != true) && (t.outcomeBankId?.contains("[tmp]") != true)) {
                        return false
                    }
                }
            }
            if (reviewed != null && t.isViewed != reviewed) return false
            if (placeholder != null) {
                val isIncomeAccountPlaceholderBankId =
                    t.incomeBankId?.run { contains("[tmp]") || contains("[reg]") }
                        ?: false
                val isOutcomeAccountPlaceholderBankId =
                    t.outcomeBankId?.run { contains("[tmp]") || contains("[reg]") }
                        ?: false
                // Requires placeholder status to equal the flag, so placeholder = false keeps only
                // transactions whose two bank ids both lack "[tmp]" and "[reg]".
                if ((isIncomeAccountPlaceholderBankId || isOutcomeAccountPlaceholderBankId) != placeholder) return false
            }
            return true
        } else {
            // Other MoneyObject kinds are judged by the inherited conditions alone.
            return true
        }
    }
}
