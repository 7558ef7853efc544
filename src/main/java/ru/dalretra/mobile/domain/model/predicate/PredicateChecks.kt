package ru.dalretra.mobile.domain.model.predicate

import predicate.Predicate
import ru.dalretra.mobile.domain.predicate.CompoundPredicate

/**
 * No filter at all: no predicate, or a compound one that holds no predicates.
 */
fun Predicate?.isNullOrEmpty(): Boolean = this == null || (this is CompoundPredicate && predicates.isEmpty())
