/*
 * Abstract base for predicates over money operations that adds an optional set of operation states
 * to the MoneyObjectPredicate criteria. Matching first applies the inherited rules and then
 * filters MoneyOperation instances by state; when no states are given, transactions are admitted
 * only in the inserted state. The copy method rebuilds the concrete subclass,
 * TransactionPredicate2 or TransactionFilter2, from this instance's values with the given
 * arguments replaced, reading subclass-only fields through safe casts.
 */
package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.Decimal

abstract class OperationPredicate(
    ids: Collection<*>?,
    excludedIds: Collection<*>?,
    changed: DateRange<PlatformDate>,
    type: MoneyObject.Type?,
    date: DateRange<PlatformDate>,
    accountIds: Collection<*>?,
    income: DateRange<Decimal>,
    incomeAccountIds: Collection<*>?,
    outcome: DateRange<Decimal>,
    outcomeAccountIds: Collection<*>?,
    instrumentIds: Collection<*>?,
    merchantIds: Collection<*>?,
    tagIds: Collection<*>?,
    excludedTagIds: Collection<*>?,
    payeeIds: Collection<*>?,
    payeeNameFilters: Collection<String?>?,
    excludedPayeeNames: Collection<String?>?,
    payeeNameContains: Collection<String?>?,
    commentContains: Collection<String?>?,
    incomeCondition: Boolean?,
    outcomeCondition: Boolean?,
    transferCondition: Boolean?,
    states: Collection<MoneyOperation.State>?
) : MoneyObjectPredicate(
    ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome, outcomeAccountIds,
    instrumentIds, merchantIds, tagIds, excludedTagIds, payeeIds, payeeNameFilters, excludedPayeeNames,
    payeeNameContains, commentContains, incomeCondition, outcomeCondition, transferCondition
) {
    /**
     * Null and empty input both become an empty set, which means no explicit state filter, and the
     * set form keeps equality independent of order and duplicates.
     */
    val states = states?.toSet() ?: emptySet()

    override fun equals(other: Any?): Boolean {
        return when {
            // TransactionPredicate2 overrides equals and reaches this through super, so it
            // compares only accountIds2 and enabled itself.
            other !is OperationPredicate -> false
            !super.equals(other) -> false
            states != other.states -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return listOf(super.hashCode(), states.hashCode()).hashCode()
    }

    /**
     * The && short-circuits, so the state check runs only after the inherited rules accept the
     * object. A MoneyObject that is not a MoneyOperation passes the state step unconditionally.
     */
    override fun matches(t: MoneyObject): Boolean {
        return super.matches(t) && when (t) {
            is MoneyOperation -> when {
                // Without explicit states, transactions match only in the inserted state
                states.isEmpty() && t is Transaction -> t.state == MoneyOperation.State.INSERTED
                // With no states given, operations other than Transaction are accepted in any
                // state; for example, a Transaction in a non-INSERTED state is rejected above,
                // while another MoneyOperation in that same state passes here.
                states.isEmpty() -> true
                else -> states.contains(t.state)
            }
            else -> true
        }
    }

    /**
     * Each parameter defaults to this predicate's current value, so callers name only what
     * changes; for example, copy(date = newRange) keeps every other criterion. The subclass-only
     * defaults come from safe casts and are null when this is the other subclass. Arguments meant
     * for one subclass (approved, placeholder, names, tmpMarked, reviewed versus accountIds2,
     * enabled) are ignored when the other subclass is rebuilt.
     */
    fun copy(
        ids: Collection<*>? = this.ids,
        excludedIds: Collection<*>? = this.excludedIds,
        changed: DateRange<PlatformDate> = this.changed,
        type: MoneyObject.Type? = this.type,
        date: DateRange<PlatformDate> = this.date,
        accountIds: Collection<*>? = this.accountIds,
        income: DateRange<Decimal> = this.income,
        incomeAccountIds: Collection<*>? = this.incomeAccountIds,
        outcome: DateRange<Decimal> = this.outcome,
        outcomeAccountIds: Collection<*>? = this.outcomeAccountIds,
        instrumentIds: Collection<*>? = this.instrumentIds,
        merchantIds: Collection<*>? = this.merchantIds,
        tagIds: Collection<*>? = this.tagIds,
        excludedTagIds: Collection<*>? = this.excludedTagIds,
        payeeIds: Collection<*>? = this.payeeIds,
        payeeNameFilters: Collection<String?>? = this.payeeNameFilters,
        excludedPayeeNames: Collection<String?>? = this.excludedPayeeNames,
        payeeNameContains: Collection<String?>? = this.payeeNameContains,
        commentContains: Collection<String?>? = this.commentContains,
        incomeCondition: Boolean? = this.incomeCondition,
        outcomeCondition: Boolean? = this.outcomeCondition,
        transferCondition: Boolean? = this.transferCondition,
        states: Collection<MoneyOperation.State>? = this.states,
        approved: Boolean? = (this as? TransactionFilter2)?.approved,
        placeholder: Boolean? = (this as? TransactionFilter2)?.placeholder,
        names: Collection<String>? = (this as? TransactionFilter2)?.names,
        tmpMarked: Boolean? = (this as? TransactionFilter2)?.tmpMarked,
        reviewed: Boolean? = (this as? TransactionFilter2)?.reviewed,
        accountIds2: Collection<*>? = (this as? TransactionPredicate2)?.accountIds2,
        enabled: Boolean? = (this as? TransactionPredicate2)?.enabled
    ): OperationPredicate {
        // The result always has the same concrete class as this. Any other OperationPredicate
        // subclass reaches the else branch and throws IllegalStateException, so a new subclass has
        // to get its own branch here before copy works for it.
        return when (this) {
            is TransactionPredicate2 -> TransactionPredicate2(
                ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome,
                outcomeAccountIds, instrumentIds, merchantIds, tagIds, excludedTagIds, payeeIds,
                payeeNameFilters, excludedPayeeNames, payeeNameContains, commentContains, incomeCondition,
                outcomeCondition, transferCondition, states, accountIds2, enabled
            )
            is TransactionFilter2 -> TransactionFilter2(
                ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome,
                outcomeAccountIds, instrumentIds, merchantIds, tagIds, excludedTagIds, payeeIds,
                payeeNameFilters, excludedPayeeNames, payeeNameContains, commentContains, incomeCondition,
                outcomeCondition, transferCondition, states, approved, placeholder, names, tmpMarked, reviewed
            )
            else -> throw IllegalStateException("unsupported MoneyOperation subclass")
        }
    }
}
