/*
 * Extends the money-operation conditions of OperationPredicate with transaction-only checks on
 * bank-id names, approval (hold), temporary marking, review (viewed) and placeholder status. Every
 * matches entry casts its argument to MoneyObject and runs the inherited conditions first. The
 * extra checks apply only when the object is a Transaction, so other money objects pass once the
 * inherited checks do. equals and hashCode combine the inherited result with the five extra
 * fields.
 */
package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction

/**
 * Every parameter except approved, placeholder, names, tmpMarked and reviewed goes to
 * OperationPredicate, and a null flag here means its condition is skipped.
 */
class TransactionFilter2 constructor(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    type: MoneyObject.Type? = null,
    date: DateRange<PlatformDate> = DateRange(),
    accountIds: Collection<*>? = null,
    income: DateRange<Decimal> = DateRange(),
    incomeAccountIds: Collection<*>? = null,
    outcome: DateRange<Decimal> = DateRange(),
    outcomeAccountIds: Collection<*>? = null,
    instrumentIds: Collection<*>? = null,
    merchantIds: Collection<*>? = null,
    tagIds: Collection<*>? = null,
    excludedTagIds: Collection<*>? = null,
    payeeIds: Collection<*>? = null,
    payeeNameFilters: Collection<String?>? = null,
    excludedPayeeNames: Collection<String?>? = null,
    payeeNameContains: Collection<String?>? = null,
    commentContains: Collection<String?>? = null,
    incomeCondition: Boolean? = null,
    outcomeCondition: Boolean? = null,
    transferCondition: Boolean? = null,
    states: Collection<MoneyOperation.State>? = null,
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
    accountIds,
    income,
    incomeAccountIds,
    outcome,
    outcomeAccountIds,
    instrumentIds,
    merchantIds,
    tagIds,
    excludedTagIds,
    payeeIds,
    payeeNameFilters,
    excludedPayeeNames,
    payeeNameContains,
    commentContains,
    incomeCondition,
    outcomeCondition,
    transferCondition,
    states
) {
    // A null argument becomes an empty set, which turns the bank-id name check off, and duplicate
    // names collapse.
    val names = names?.toSet() ?: setOf()

    // Throws ClassCastException when the object is not a MoneyObject, as the overload below does.
    override fun matchesObject(o: ManagedObject): Boolean {
        return matches(o as MoneyObject)
    }

    override fun matches(o: Any): Boolean {
        return matches(o as MoneyObject)
    }

    // Because names is a set, two filters built from name lists that differ only in order or
    // duplicates are equal.
    override fun equals(other: Any?): Boolean {
        return if (other !is TransactionFilter2) {
            false
        } else {
            super.equals(other) && approved == other.approved && placeholder == other.placeholder && names == other.names && tmpMarked == other.tmpMarked && reviewed == other.reviewed
        }
    }

    // Each extra field equals compares is hashed into one list with the inherited hash, and a null
    // flag hashes to 0.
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
            // With names set, a transaction passes only if its income or outcome bank id is among
            // them; for example names {"a"} with bank ids null and "b" rejects it.
            if ((names.isNotEmpty()) && !(names.contains(t.incomeBankId)) && !(names.contains(t.outcomeBankId))) return false

            // hold is compared directly, so approved=true keeps only held transactions, and a null
            // hold fails either value.
            if (approved != null && t.hold != approved) return false
            if (tmpMarked != null) {
                // a held transaction passes, otherwise whether one of its bank ids is marked as temporary must equal the flag
                if (t.hold != true) {
                    // A null bank id counts as unmarked.
                    if (((t.incomeBankId?.contains("[tmp]") == true) || (t.outcomeBankId?.contains("[tmp]") == true)) != tmpMarked) {
                        return false
                    }
                }
            }
            // reviewed is matched against viewed in the same way, so a null viewed fails either
            // value.
            if (reviewed != null && t.viewed != reviewed) return false
            // A bank id counts as a placeholder if it contains the [tmp] or [reg] marker, and a
            // null id does not. For example placeholder=true with bank ids "x[reg]" and null
            // passes because one side is marked.
            if (placeholder != null) {
                val isIncomeAccountPlaceholderBankId =
                    t.incomeBankId?.run { contains("[tmp]") || contains("[reg]") }
                        ?: false
                val isOutcomeAccountPlaceholderBankId =
                    t.outcomeBankId?.run { contains("[tmp]") || contains("[reg]") }
                        ?: false
                if ((isIncomeAccountPlaceholderBankId || isOutcomeAccountPlaceholderBankId) != placeholder) return false
            }
            return true
        } else {
            // Non-transaction money objects are judged only by the inherited conditions.
            return true
        }
    }
}

// Other names under which the code imports this predicate.
typealias CategoryFilter = TransactionFilter2
typealias TransactionFilter = TransactionFilter2
