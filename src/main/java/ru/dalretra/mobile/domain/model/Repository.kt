package ru.dalretra.mobile.domain.model

import domain.api.ProlongResponseBody
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.platform.PlatformDate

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

    /**
     * The signed-in user's data for the store's purchases, or null without a user.
     */
    fun loadUserData(): String?

    /**
     * Stores the paid-till date of the user that a purchase or promo answer carries, and returns it.
     */
    fun loadPaidTill(prolong: ProlongResponseBody): PlatformDate?
}
