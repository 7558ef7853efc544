package ru.dalretra.mobile.domain.model.predicate

import predicate.Predicate
import ru.dalretra.mobile.domain.predicate.CompoundPredicate

fun Predicate.split(): Pair<TransactionFilter2, CompoundPredicate> {
    val fromCompound =
        (this as? CompoundPredicate)?.takeIf { it.type != CompoundPredicate.Type.OR }?.predicates?.takeIf { it.size == 2 }
            ?: TODO("Split is only implemented for [Transaction.Filter AND CompoundFilter<MoneyObject>]")
    // When several members qualify, the first of each kind is taken.
    return fromCompound.firstOrNull { it is TransactionFilter2 }?.let { it as? TransactionFilter2 }
        ?.to(fromCompound.firstOrNull { it is CompoundPredicate }?.let { it as? CompoundPredicate }
            ?: TODO("Split is only implemented for [Transaction.Filter AND CompoundFilter<MoneyObject>]"))
        ?: TODO("Split is only implemented for [Transaction.Filter AND CompoundFilter<MoneyObject>]")
}
