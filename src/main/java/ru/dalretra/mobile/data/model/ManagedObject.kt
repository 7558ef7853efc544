/*
 * Base class for objects held by a ManagedObjectContext. It carries lifecycle flags, a `changed`
 * timestamp, two filter kinds that test objects by id and change time, and comparator building
 * from SortDescriptors. Subclasses override compareWith to map sort keys to a selector or a ready
 * Comparator through makeComparator. comparatorFor chains the comparators that one object produces
 * for a list of descriptors. Filters can be combined with `and`/`or` into compound filters.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.platform.PlatformDate as Date

abstract class ManagedObject protected constructor(val context: ManagedObjectContext, val objectId: ManagedObjectId) {

    /**
     * Read once from objectId at construction.
     */
    val id = objectId.id

    internal var isBeingFetched = false

    /**
     * Setters are internal, so these flags are read-only outside the module.
     */
    var isInserted = false
        internal set

    var isFault = false
        internal set

    var isDeleted = false
        internal set

    var isUpdated = false
        internal set

    var changed: Date? by Property()

    internal open fun awakeFromInsert() {
        // A null `changed` passes the range and changedFrom checks in test but fails changedTill.
        changed = null
    }

    internal open fun awakeFromFetch() {
    }

    abstract class Filter<T : ManagedObject> {

        /**
         * An empty set means no id restriction; idExcluded works the same way.
         */
        var id: MutableSet<String> = mutableSetOf()
        var idExcluded: MutableSet<String> = mutableSetOf()
        var changed: Range<Date> = Range()
        var changedFrom: Date? = null
        var changedTill: Date? = null
        open var user: String? = null

        /**
         * test never reads limit, offset or sortDescriptors; only the copy constructor carries
         * them over.
         */
        var limit = 0
        var offset = 0
        var sortDescriptors: MutableList<SortDescriptor> = mutableListOf()

        constructor()

        constructor(filter: Filter<T>) {
            this.id = filter.id.toMutableSet()
            this.idExcluded = filter.idExcluded.toMutableSet()
            this.changed = filter.changed.copy()
            this.changedTill = filter.changedTill
            this.changedFrom = filter.changedFrom
            this.user = filter.user
            this.limit = filter.limit
            this.offset = filter.offset
            this.sortDescriptors = filter.sortDescriptors.toMutableList()
        }

        /**
         * Copies only id, idExcluded, changed and user; changedFrom, changedTill, limit, offset
         * and sortDescriptors keep their defaults.
         */
        constructor(filter: ImmutableFilter<T>) {
            this.id = filter.id.toMutableSet()
            this.idExcluded = filter.idExcluded.toMutableSet()
            this.changed = filter.changed.copy()
            this.user = filter.user
        }

        /**
         * Both filters go into a set, so combining a filter with itself leaves a single member.
         */
        open infix fun and(anotherFilter: Filter<T>): MutableCompoundFilter<T> = MutableCompoundFilter<T>(CompoundFilter.Type.AND, setOf(this, anotherFilter))

        open infix fun or(anotherFilter: Filter<T>): MutableCompoundFilter<T> = MutableCompoundFilter<T>(CompoundFilter.Type.OR, setOf(this, anotherFilter))

        open fun test(managedObject: T): Boolean {
            if (id.isNotEmpty() && !id.contains(managedObject.id)) {
                return false
            }
            if (idExcluded.isNotEmpty() && idExcluded.contains(managedObject.id)) {
                return false
            }
            // An object whose `changed` is null skips this range check.
            if (changed.isNotEmpty()) {
                if (managedObject.changed != null && !changed.contains(managedObject.changed!!)) {
                    return false
                }
            }
            val changed = changedFrom
            if (changed != null) {
                // The lower bound is inclusive: only a strictly earlier `changed` is rejected.
                if (managedObject.changed != null && managedObject.changed!! < changed) {
                    return false
                }
            }
            // The upper bound is exclusive. With changedTill at 10:00, 09:59 passes and 10:00
            // fails, and a null `changed` fails.
            changedTill?.let {
                when {
                    managedObject.changed == null -> return false
                    managedObject.changed!! < it -> return true
                    else -> return false
                }
            }
            return true
        }
    }

    abstract class ImmutableFilter<T : ManagedObject>(
            open val id: Set<String> = setOf(),
            open val idExcluded: Set<String> = setOf(),
            open val changed: Range<Date> = Range(),
            open val user: String? = null
    ) {

        abstract fun toMutableFilter(): Filter<T>

        open infix fun and(anotherFilter: ImmutableFilter<T>): CompoundFilter<T> = CompoundFilter(CompoundFilter.Type.AND, setOf(this, anotherFilter))

        open infix fun or(anotherFilter: ImmutableFilter<T>): CompoundFilter<T> = CompoundFilter(CompoundFilter.Type.OR, setOf(this, anotherFilter))

        /**
         * Unlike Filter.test, this ignores changedFrom and changedTill, which this class does not
         * have.
         */
        open fun test(managedObject: T): Boolean {
            if (id.isNotEmpty() && !id.contains(managedObject.id)) {
                return false
            }
            if (idExcluded.isNotEmpty() && idExcluded.contains(managedObject.id)) {
                return false
            }
            if (changed.isNotEmpty() && managedObject.changed != null && !changed.contains(managedObject.changed!!)) {
                return false
            }
            return true
        }
    }

    // region compare

    protected fun comparator(make: () -> Comparator<ManagedObject>?) =
            make()?.let { Either.Right(it) }

    /**
     * Wraps a key selector as Left so makeComparator builds the ordering from it.
     */
    protected fun <T : ManagedObject> selector(selector: T.() -> Comparable<*>): Either.Left<T.() -> Comparable<*>> =
            Either.Left(selector)

    @Suppress("UNCHECKED_CAST")
    protected fun <T : ManagedObject> makeComparator(sortDescriptor: SortDescriptor, builder: T.() -> Either<T.() -> Comparable<*>, Comparator<ManagedObject>>?): Comparator<ManagedObject>? {
        // The builder runs with this object as receiver. The casts are unchecked, so objects
        // passed to the result must be of type T.
        return when (val c = builder(this as T)) {
            is Either.Right -> c.value
            is Either.Left -> {
                val selector = c.value
                val comparator = if (sortDescriptor.ascending) compareBy<T>(selector) else compareByDescending(selector)
                Comparator { left, right -> comparator.compare(left as T, right as T) }
            }
            null -> null
        }
    }

    /**
     * Only the key "id" is handled here; any other key throws unless a subclass override handles
     * it.
     */
    protected open fun compareWith(sortDescriptor: SortDescriptor): Comparator<ManagedObject>? {
        return makeComparator(sortDescriptor) {
            when (sortDescriptor.key) {
                "id" -> selector { id }
                else -> throw UnsupportedOperationException("unsupported SortDescriptor $sortDescriptor")
            }
        }
    }

    // endregion

    companion object {

        /**
         * Returns null for an empty list, null or empty descriptors, or when every descriptor
         * yields no comparator.
         */
        fun <T : ManagedObject> comparatorFor(objects: List<T>, sortDescriptors: List<SortDescriptor>?): Comparator<ManagedObject>? {
            if (objects.isEmpty() || sortDescriptors.isNullOrEmpty()) {
                return null
            }
            // Comparators come from the first object's override and are applied to every pair in
            // the list.
            val mostDerivedObject = objects.first()
            val comparators = sortDescriptors.mapNotNull {
                mostDerivedObject.compareWith(it)
            }
            if (comparators.isEmpty()) {
                return null
            }
            return Comparator { left, right ->
                var result = 0
                // The first non-zero result decides. With descriptors [name, id], two objects with
                // equal names are ordered by id.
                for (comparator in comparators) {
                    result = comparator.compare(left, right)
                    if (result != 0) {
                        break
                    }
                }
                result
            }
        }
    }
}
