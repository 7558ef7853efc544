/*
 * Describes a query for managed objects of one class: an optional predicate, the properties to
 * load, sort order, limit and offset. The model is resolved from the class once, at construction.
 * The companion lets callers pass the class as a type argument.
 */
package ru.dalretra.mobile.domain.model

import delegates.PropertyKey
import predicate.Predicate
import ru.dalretra.mobile.domain.model.predicate.BasePredicate
import kotlin.reflect.KClass

data class FetchRequest<T : ManagedObject> constructor(
    val modelClass: KClass<T>,
    val predicate: Predicate? = null,
    val propertiesToFetch: Set<PropertyKey> = setOf(),
    val sortDescriptors: List<SortDescriptor> = listOf(),
    val limit: Int = 0,
    val offset: Int = 0
) {
    val model: Model = Model.fromClass(this.modelClass)

    companion object {
        inline operator fun <reified T : ManagedObject> invoke(
            predicate: Predicate? = null,
            propertiesToFetch: Set<PropertyKey> = setOf(),
            sortDescriptors: List<SortDescriptor> = listOf(),
            limit: Int = 0,
            offset: Int = 0
        ) = FetchRequest(T::class, predicate, propertiesToFetch, sortDescriptors, limit, offset)

        // Wraps the single id in a BasePredicate and caps the result at one object.
        inline fun <reified T : ManagedObject> byId(id: String) = FetchRequest(T::class, BasePredicate(listOf(id)), limit = 1)
    }
}
