/*
 * Builds CompoundPredicate trees while treating null operands as no-ops and collapsing trivial
 * cases. and and or add a new operand to an existing compound of the same type instead of nesting
 * it. andAll and orAll turn a collection into null, its single element or one compound.
 */
package ru.dalretra.mobile.domain.predicate

import predicate.Predicate

fun Predicate.and(value: Predicate?): Predicate {
    return if (value == null) {
        this
    } else if (this is CompoundPredicate && this.type == CompoundPredicate.Type.AND) {
        // Returns a new compound with the existing children plus value, leaving the receiver
        // unchanged.
        CompoundPredicate(CompoundPredicate.Type.AND, this.predicates + value)
    } else {
        CompoundPredicate(CompoundPredicate.Type.AND, setOf(this, value))
    }
}

fun Collection<Predicate>.andAll(): Predicate? {
    // Copying to a list allows size checks on any Collection, and duplicates are merged later by
    // the constructor's set.
    val collection = this.toList()
    return if (collection.isEmpty()) {
        // Null for empty input lets callers pass the result straight into and or or, which ignore
        // null.
        null
    } else if (collection.size == 1) {
        collection.first()
    } else {
        CompoundPredicate(CompoundPredicate.Type.AND, collection)
    }
}

fun Predicate.or(value: Predicate?): Predicate {
    return if (value == null) {
        this
    } else if (this is CompoundPredicate && this.type == CompoundPredicate.Type.OR) {
        CompoundPredicate(CompoundPredicate.Type.OR, this.predicates + value)
    } else {
        CompoundPredicate(CompoundPredicate.Type.OR, setOf(this, value))
    }
}

/**
 * Mirrors andAll, but joins the elements with OR.
 */
fun Collection<Predicate>.orAll(): Predicate? {
    val collection = this.toList()
    return if (collection.isEmpty()) {
        null
    } else if (collection.size == 1) {
        collection.first()
    } else {
        CompoundPredicate(CompoundPredicate.Type.OR, collection)
    }
}
