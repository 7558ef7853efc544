/*
 * Describes a fetch of one managed-object class, made up of a filter, the inherited paging and
 * sort settings, and the model looked up for that class. Requests built by copy or the factory get
 * their own collections.
 */
package ru.dalretra.mobile.data.model

import kotlin.reflect.KClass

class FetchRequest<T : ManagedObject>(val modelClass: KClass<T>) : FetchParams() {

    /**
     * Filter<in T> accepts a filter written for T or for any supertype of T.
     */
    var filter: ManagedObject.Filter<in T>? = null
    val model = Model.of(modelClass)

    fun copy(
        filter: ManagedObject.Filter<in T>? = this.filter,
        propertiesToFetch: Set<String> = this.propertiesToFetch,
        sortDescriptors: List<SortDescriptor> = this.sortDescriptors,
        limit: Int = this.limit,
        offset: Int = this.offset,
    ): FetchRequest<T> {
        // toMutableSet and toMutableList give the new request its own collections, so editing them
        // leaves this request unchanged.
        return FetchRequest(modelClass).also {
            it.filter = filter
            it.propertiesToFetch = propertiesToFetch.toMutableSet()
            it.sortDescriptors = sortDescriptors.toMutableList()
            it.limit = limit
            it.offset = offset
        }
    }

    companion object {
        /**
         * The reified T supplies the KClass, so callers only name the type.
         */
        inline fun <reified T : ManagedObject> of(
            filter: ManagedObject.Filter<in T>? = null,
            propertiesToFetch: Set<String> = emptySet(),
            sortDescriptors: List<SortDescriptor> = emptyList(),
            limit: Int = 0,
            offset: Int = 0
        ): FetchRequest<T> = FetchRequest(T::class).also {
            it.filter = filter
            it.propertiesToFetch = propertiesToFetch.toMutableSet()
            it.sortDescriptors = sortDescriptors.toMutableList()
            it.limit = limit
            it.offset = offset
        }
    }
}
