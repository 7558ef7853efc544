/*
 * Tracks entity objects in memory over a Repository, keeping one object instance per id and
 * collecting inserts, updates and deletes in sets until save hands the whole context to the
 * repository and then clears them. Reads go through fetch and count, which ask the repository and
 * then add the matching objects that were inserted here but not yet saved. getObject creates
 * placeholder objects flagged pending, and fault later loads them from the repository.
 */
package ru.dalretra.mobile.domain.model

import app.budget.BudgetEntity
import app.budget.Budget2
import app.budget.Instrument2
import app.budget.InstrumentRate2
import app.budget.Merchant2
import app.budget.Place
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.entity.Reminder2
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import predicate.Predicate
import kotlin.reflect.KClass

open class ManagedObjectContext(val repository: Repository) {
    /**
     * Filled on the first read of user and reused for the life of the context.
     */
    private var cachedUser: User? = null

    private val insertedObjects = mutableSetOf<ManagedObject>()
    val updatedObjects = mutableSetOf<ManagedObject>()
    private val deletedObjects = mutableSetOf<ManagedObject>()
    /**
     * Identity map shared by getObject, findObject and insert. An object that is inserted and then
     * deleted leaves it at once, while other deleted objects leave it on save.
     */
    private val objectsById = mutableMapOf<ManagedObjectId, ManagedObject>()
    /**
     * These read-only views share the mutable sets above rather than copying them, so they reflect
     * every later change.
     */
    val inserted: Set<ManagedObject> = insertedObjects
    val updated: Set<ManagedObject> = updatedObjects
    val deleted: Set<ManagedObject> = deletedObjects
    val userInfo = HashMap<Any, Any>()

    // Sort keys must be fetched too, so that inserted objects can be sorted together with fetched ones
    private fun <T : ManagedObject> mergePredicate(fetchRequest: FetchRequest<T>): FetchRequest<T> {
        // The request is left unchanged unless all three conditions hold, and the added keys may
        // duplicate ones already listed.
        if (inserted.isNotEmpty() && fetchRequest.sortDescriptors.isNotEmpty() && fetchRequest.propertiesToFetch.isNotEmpty()) {
            return fetchRequest.copy(propertiesToFetch = fetchRequest.propertiesToFetch + fetchRequest.sortDescriptors.map { it.key })
        }

        return fetchRequest
    }

    private fun forEachInserted(entityClass: KClass<*>, predicate: Predicate?, action: (ManagedObject) -> Unit) {
        // Throws UnsupportedOperationException for a class that Model does not map.
        val model = Model.fromClass(entityClass)
        inserted.forEach { managedObject ->
            if (managedObject.objectId.model == model) {
                // A null predicate matches every inserted object of the model.
                if (predicate == null || predicate.matches(managedObject)) {
                    action(managedObject)
                }
            }
        }
    }

    /**
     * Maps each model to its entity class, the reverse of Model.fromClass. The when is exhaustive
     * over the enum, so a new Model constant must be handled here too.
     */
    private fun createObject(id: ManagedObjectId): ManagedObject {
        return when (id.model) {
            Model.ACCOUNT -> Account(this, id)
            Model.BUDGET -> Budget2(this, id)
            Model.CHALLENGE -> BudgetEntity(this, id)
            Model.COMPANY -> Place(this, id)
            Model.CONNECTION -> Connection(this, id)
            Model.INSTRUMENT -> Instrument2(this, id)
            Model.INSTRUMENT_RATE -> InstrumentRate2(this, id)
            Model.MERCHANT -> Merchant2(this, id)
            Model.NOTIFICATION -> Notification(this, id)
            Model.REMINDER -> Reminder2(this, id)
            Model.REMINDER_MARKER -> ReminderMarker2(this, id)
            Model.TAG -> Tag2(this, id)
            Model.TRANSACTION -> Transaction(this, id)
            Model.USER -> User(this, id)
        }
    }

    fun <T : ManagedObject> mergeInserted(objects: List<T>, fetchRequest: FetchRequest<T>): List<T> {
        if (inserted.isEmpty()) return objects

        val result = mutableListOf<T>()
        @Suppress("UNCHECKED_CAST")
        forEachInserted(fetchRequest.modelClass, fetchRequest.predicate) { result.add(it as T) }
        // When no inserted object matches, the repository result is returned as is, without
        // re-sorting or limiting.
        if (result.isEmpty()) return objects

        objects.forEach { object_ ->
            if (!object_.isInserted) {
                result.add(object_)
            }
        }

        if (fetchRequest.sortDescriptors.isNotEmpty()) {
            result.sortWith(comparator(fetchRequest.sortDescriptors))
        }

        // Example: with limit 2, one matching inserted object and two fetched ones give three
        // objects, which are sorted and cut to the first two. A limit of zero or below keeps them
        // all.
        if (fetchRequest.limit > 0) {
            return result.take(fetchRequest.limit).toMutableList()
        }

        return result
    }

    fun count(fetchRequest: FetchRequest<*>): Int {
        // Adds one to the repository count for each inserted object that matches the request's
        // class and predicate.
        var count = repository.count(fetchRequest, this)
        forEachInserted(fetchRequest.modelClass, fetchRequest.predicate) { count++ }

        return count
    }

    fun delete(managedObject: ManagedObject) {
        if (managedObject.context != this) {
            throw IllegalArgumentException("could not delete object ${managedObject.objectId} from another context")
        }

        // Deleting the same object a second time does nothing.
        if (managedObject.isDeleted) return

        managedObject.isDeleted = true

        // An object that is inserted and then deleted before save is simply forgotten, so the
        // repository never sees it.
        if (managedObject.isInserted) {
            insertedObjects.remove(managedObject)
            objectsById.remove(managedObject.objectId)
        } else {
            // It is dropped from the updated set so that it is tracked only as deleted.
            if (managedObject.isUpdated) {
                updatedObjects.remove(managedObject)
            }

            deletedObjects.add(managedObject)
        }
    }

    fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>): List<T> {
        // The when lists every Model constant, so every request takes the same path: sort keys are
        // added, the repository fetches, and inserted objects are merged using the changed
        // request.
        return when (fetchRequest.model) {
            Model.ACCOUNT, Model.BUDGET, Model.CHALLENGE, Model.COMPANY, Model.CONNECTION, Model.INSTRUMENT,
            Model.INSTRUMENT_RATE, Model.MERCHANT, Model.NOTIFICATION, Model.REMINDER, Model.REMINDER_MARKER,
            Model.TAG, Model.TRANSACTION, Model.USER -> {
                val request = mergePredicate(fetchRequest)
                val result = repository.fetch(request, this)
                mergeInserted(result, request)
            }
        }
    }

    fun fault(managedObject: ManagedObject, propertiesToFetch: Any?) {
        if (managedObject.context != this) {
            throw IllegalArgumentException("could not fetch object ${managedObject.objectId} from another context")
        }

        // Only placeholders made by getObject and not yet loaded are fetched; any other object
        // returns at once.
        if (!managedObject.isPendingDelete) return

        // isSaved is true only while the repository loads the object. The pending flag is cleared
        // only when fetchObject returns true, so a failed load is tried again on the next fault.
        managedObject.isSaved = true
        if (repository.fetchObject(managedObject, this, propertiesToFetch)) {
            managedObject.isPendingDelete = false
        }
        managedObject.isSaved = false
    }

    val user: User
        get() {
            if (cachedUser == null) {
                cachedUser = repository.fetchUser(this)
            }
            return cachedUser!!
        }

    fun getObject(id: ManagedObjectId): ManagedObject {
        var managedObject = objectsById[id]
        // A new object is registered and flagged pending until fault loads it, so repeated calls
        // with the same id return the same instance.
        if (managedObject == null) {
            managedObject = createObject(id)
            managedObject.isPendingDelete = true
            objectsById[id] = managedObject
        }

        return managedObject
    }

    fun findObject(id: ManagedObjectId): ManagedObject? {
        // Unlike getObject, this returns null for an unknown id and creates nothing.
        return objectsById[id]
    }

    fun insert(id: ManagedObjectId): ManagedObject {
        // Any object already registered under the id, a placeholder included, blocks the insert.
        if (objectsById[id] != null) {
            throw IllegalStateException("attempt to insert second object $id")
        }

        val managedObject = createObject(id)
        insertedObjects.add(managedObject)
        objectsById[id] = managedObject
        managedObject.isInserted = true
        managedObject.clearChanged()
        return managedObject
    }

    fun save() {
        // When nothing is tracked, the repository is not called.
        if (inserted.isEmpty() && updated.isEmpty() && deleted.isEmpty()) return

        // The repository reads the pending sets from this context, so they are cleared only after
        // the call returns. If the call throws, every tracked change stays in place.
        repository.save(this)

        // Deleted objects leave the identity map, so a later getObject with the same id makes a
        // new placeholder.
        deleted.forEach { managedObject ->
            objectsById.remove(managedObject.objectId)
        }
        deletedObjects.clear()

        inserted.forEach { managedObject -> managedObject.isInserted = false }
        insertedObjects.clear()

        updated.forEach { managedObject -> managedObject.isUpdated = false }
        updatedObjects.clear()
    }
}
