package ru.dalretra.mobile.domain.model

/**
 * Unique identifier for a managed object.
 */
data class ManagedObjectId(
    /** Model to which object belongs. */
    val model: Model,
    val id: String
)
