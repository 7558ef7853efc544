/*
 * Identifies a managed object by its model kind and id, compared by value.
 */
package ru.dalretra.mobile.data.model

public data class ManagedObjectId(val model: Model, val id: String)
