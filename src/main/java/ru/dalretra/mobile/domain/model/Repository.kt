package ru.dalretra.mobile.domain.model

import ru.dalretra.mobile.domain.model.entity.User

/**
 * The store behind a [ManagedObjectContext]: it loads the objects of a context and saves its
 * inserted, updated and deleted objects.
 */
interface Repository {
    fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T>

    fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext): Int

    /**
     * Fills a placeholder object of the context; false leaves it a placeholder.
     */
    fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?): Boolean

    fun fetchUser(context: ManagedObjectContext): User

    fun save(context: ManagedObjectContext)
}
