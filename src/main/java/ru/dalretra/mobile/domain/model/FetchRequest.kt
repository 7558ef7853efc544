package ru.dalretra.mobile.domain.model

import delegates.PropertyKey
import uc.EntityClass
import predicate.Predicate

data class FetchRequest constructor(
    val modelClass: EntityClass,
    val predicate: Predicate? = null,
    val propertiesToFetch: Set<PropertyKey<ManagedObject, out Any?>> = setOf(),
    val sortDescriptors: List<SortDescriptor> = listOf(),
    val limit: Int = 0,
    val offset: Int = 0
) {
    /**
     * Resolved once from modelClass when the request is built, so every copy carries the model of
     * its own class.
     */
    val model: Model = Model.of(this.modelClass)
}
