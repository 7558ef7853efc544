/*
 * Combines any number of immutable filters under one AND or OR rule and tests them against a
 * single managed object. Chaining with and/or adds to the same set when the operator matches, and
 * otherwise nests the current compound as one member. Each call returns a new instance and leaves
 * the receiver unchanged. The user is worked out from the members when the base filter reports
 * none.
 */
package ru.dalretra.mobile.data.model

data class CompoundFilter<T : ManagedObject>(
    val type: Type = Type.AND,
    val filters: Collection<ManagedObject.ImmutableFilter<T>> = emptySet()
) : ManagedObject.ImmutableFilter<T>() {
    enum class Type {
        AND,
        OR,
    }

    /**
     * An empty set accepts every object whatever the type. Otherwise OR needs one passing member
     * and AND needs all of them, and any/all stop at the first result that decides it.
     */
    override fun test(managedObject: T): Boolean {
        return if (filters.isEmpty()) {
            true
        } else if (type == Type.OR) {
            filters.any { it.test(managedObject) }
        } else {
            filters.all { it.test(managedObject) }
        }
    }

    /**
     * The members are copied into a new set, so the receiver keeps its own collection, and a
     * filter equal to an existing member leaves the size unchanged. An OR receiver becomes a
     * single member instead: (a OR b).and(c) gives AND{(a OR b), c}.
     */
    override fun and(filter: ManagedObject.ImmutableFilter<T>): CompoundFilter<T> {
        val compoundType = Type.AND
        return if (type == compoundType) {
            CompoundFilter(
                type = compoundType,
                filters = filters.toMutableSet().also { it.add(filter) }
            )
        } else {
            CompoundFilter(
                type = compoundType,
                filters = setOf(this, filter)
            )
        }
    }

    override fun or(filter: ManagedObject.ImmutableFilter<T>): CompoundFilter<T> {
        val compoundType = Type.OR
        return if (type == compoundType) {
            val filters = filters.toMutableSet()
            filters.add(filter)
            CompoundFilter(
                type = compoundType,
                filters = filters
            )
        } else {
            CompoundFilter(
                type = Type.OR,
                filters = setOf(this, filter)
            )
        }
    }

    // Without an own user, the user is known only if all sub-filters share the same one
    override val user: String?
        get() {
            return super.user
                ?: if (filters.isEmpty()) {
                    null
                } else {
                    // Each member is compared with the last member's user, so any mismatch,
                    // including null beside a non-null, gives null. A single member returns its
                    // own user.
                    val user = filters.last().user
                    for (filter in filters) {
                        if (filter.user != user) {
                            return null
                        }
                    }
                    user
                }
        }

    override fun toMutableFilter(): MutableCompoundFilter<T> =
        MutableCompoundFilter(this)

    fun split(): Pair<Transaction.ImmutableFilter, CompoundFilter<MoneyObject>> {
        if (type == Type.OR || filters.size != 2) {
            TODO("Split is only implemented for [Transaction.ImmutableFilter AND CompoundFilter<MoneyObject>]")
        }
        val transactionFilter =
            filters.filterIsInstance<Transaction.ImmutableFilter>().firstOrNull()
                ?: TODO("Split is only implemented for [Transaction.ImmutableFilter AND CompoundFilter<MoneyObject>]")
        val moneyObjectFilter = filters.firstOrNull { it is CompoundFilter<*> }
            ?: TODO("Split is only implemented for [Transaction.ImmutableFilter AND CompoundFilter<MoneyObject>]")
        @Suppress("UNCHECKED_CAST")
        return transactionFilter to (moneyObjectFilter as CompoundFilter<MoneyObject>)
    }
}
