/*
 * Combines child filters under one AND or OR rule and builds larger combinations as new objects,
 * leaving the receiver unchanged. When the operator matches, and and or flatten the children into
 * a new set. Otherwise they wrap this filter and the new one as two children, and the set drops
 * equal children.
 */
package ru.dalretra.mobile.data.model

class MutableCompoundFilter<T : ManagedObject>(
  val type: CompoundFilter.Type = CompoundFilter.Type.AND,
  val filters: Collection<ManagedObject.Filter<T>> = emptySet()
) : ManagedObject.Filter<T>() {
  /**
   * Each immutable child is converted to its mutable form.
   */
  constructor(immutableFilter: CompoundFilter<T>) : this(immutableFilter.type, immutableFilter.filters.map { it.toMutableFilter() })

  override fun and(filter: ManagedObject.Filter<T>): MutableCompoundFilter<T> {
    return if (type == CompoundFilter.Type.AND) {
      MutableCompoundFilter(
        type = CompoundFilter.Type.AND,
        filters = mutableSetOf<ManagedObject.Filter<T>>().let {
          it.addAll(filters)
          it.add(filter)
          it
        }
      )
    } else {
      MutableCompoundFilter(
        type = CompoundFilter.Type.AND,
        filters = setOf(this, filter)
      )
    }
  }

  override fun or(filter: ManagedObject.Filter<T>): MutableCompoundFilter<T> {
    return if (type == CompoundFilter.Type.OR) {
      MutableCompoundFilter(
        type = CompoundFilter.Type.OR,
        filters = filters.toMutableSet().apply { add(filter) }
      )
    } else {
      MutableCompoundFilter(
        type = CompoundFilter.Type.OR,
        filters = setOf(this, filter)
      )
    }
  }

  /**
   * Gives this filter's own user if set, otherwise the user shared by every child; children that
   * disagree give null.
   */
  override var user: String?
    get() = when {
      (super.user != null) -> super.user
      filters.isNotEmpty() -> {
        filters.first().user.let { user -> if (filters.all { it.user == user }) user else null }
      }
      else -> null
    }
    set(value) {
      super.user = value
    }

  override fun test(managedObject: T): Boolean {
    // An empty compound matches everything, even under OR.
    if (filters.isEmpty()) return true
    return if (type == CompoundFilter.Type.OR) {
      filters.any { it.test(managedObject) }
    } else {
      filters.all { it.test(managedObject) }
    }
  }
}
