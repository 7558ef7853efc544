/*
 * Keeps an in-memory set of ManagedObject instances on top of a Repository, with one instance per
 * ManagedObjectId, and records which objects were inserted, updated or deleted since the last
 * save. Reads go to the repository, then addInserted merges in matching unsaved inserted objects
 * and re-sorts and re-limits the combined list. Counts pass matching inserted objects to count
 * closures. Objects looked up by id start as faults and are loaded later through
 * fetch(managedObject, hint). save hands the whole context to the repository and only afterwards
 * clears the three change sets.
 */
package ru.dalretra.mobile.data.model

import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KClass

import ru.dalretra.mobile.platform.w

class ManagedObjectContext(val repository: Repository) {
    /**
     * Filled on the first findUser call and never reset by this class.
     */
    private var mUser: User? = null
    /**
     * Holds objects created by insertObject and not yet saved. delete removes an entry without
     * moving it to the deleted set, and save clears the set.
     */
    private val mInsertedObjects: MutableSet<ManagedObject> = mutableSetOf()
    /**
     * This class never adds to this set. It only removes entries in delete and clears them in
     * save.
     */
    internal val mUpdatedObjects: MutableSet<ManagedObject> = mutableSetOf()
    private val mDeletedObjects: MutableSet<ManagedObject> = mutableSetOf()
    /**
     * Identity map holding at most one instance per id. getObject fills it with faults, and
     * insertObject refuses an id that is already present.
     */
    internal val mObjects: MutableMap<ManagedObjectId, ManagedObject> = mutableMapOf()

    /**
     * These are read-only views of the live mutable sets, not copies, so they reflect later
     * inserts, deletes and saves.
     */
    val insertedObjects: Set<ManagedObject> = mInsertedObjects
    val updatedObjects: Set<ManagedObject> = mUpdatedObjects
    val deletedObjects: Set<ManagedObject> = mDeletedObjects

    // MARK: Fetching

    fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>): List<T> {
        // The user is resolved only when the filter names the current user's id. A null filter or
        // another user's id gives null, which assertUser rejects for the models that need a user.
        val user: User? = if (fetchRequest.filter?.user == this.findUser().id) this.findUser() else null
        val model = fetchRequest.model
        return when (model) {
            Model.ACCOUNT -> {
                val nonNullUser: User = assertUser(user, model)
                @Suppress("UNCHECKED_CAST")
                findAccounts(nonNullUser, fetchRequest.filter as Account.Filter) as List<T>
            }
            // COMPANY and INSTRUMENT accept a null user and filter. Inserted companies are not
            // merged in (see findCompanies).
            Model.COMPANY -> {
                @Suppress("UNCHECKED_CAST")
                findCompanies(user, fetchRequest.filter as Company.Filter?) as List<T>
            }
            Model.INSTRUMENT -> {
                @Suppress("UNCHECKED_CAST")
                findInstruments(fetchRequest.filter as Instrument.Filter?) as List<T>
            }
            Model.TAG -> {
                val nonNullUser = assertUser(user, model)
                @Suppress("UNCHECKED_CAST")
                findTags(nonNullUser, fetchRequest.filter as Tag.Filter) as List<T>
            }
            else -> {
                // The returned user is discarded. Only the check matters here.
                assertUser(user, model)
                // The request is widened so that sort keys are loaded, because addInserted
                // re-sorts the merged list by those keys.
                val request = ensureSortKeysWillBeFetched(fetchRequest)
                val objects = repository.fetch(request, this)
                addInserted(objects, request)
            }
        }
    }

    fun fetch(managedObject: ManagedObject, hint: Any?) {
        require(managedObject.context == this) {
            "could not fetch object ${managedObject.objectId} from another context"
        }
        // A non-fault object is returned without touching the repository.
        if (!managedObject.isFault) {
            return
        }
        // If the repository returns false, the object stays a fault and a later call tries again.
        managedObject.isBeingFetched = true
        if (repository.fetch(managedObject, this, hint)) {
            managedObject.isFault = false
        }
        managedObject.isBeingFetched = false
    }

    /**
     * Returns a copy, and the original request is left unchanged. Example: sort key "date" with
     * propertiesToFetch {"amount"} gives a copy fetching {"amount", "date"}.
     */
    private fun <T : ManagedObject> ensureSortKeysWillBeFetched(request: FetchRequest<T>): FetchRequest<T> {
        if (mInsertedObjects.isEmpty()) {
            return request
        }
        // A request without sort keys or without an explicit property list is passed through as
        // is.
        if (request.sortDescriptors.isEmpty() || request.propertiesToFetch.isEmpty()) {
            return request
        }
        return FetchRequest<T>(request.modelClass).apply {
            limit = request.limit
            offset = request.offset
            filter = request.filter
            sortDescriptors = request.sortDescriptors
            propertiesToFetch = request.propertiesToFetch.union(request.sortDescriptors.map { it.key }).toMutableSet()
        }
    }

    /**
     * The first call asks the repository and later calls return the cached user.
     */
    fun findUser(): User {
        if (mUser == null) {
            mUser = repository.findUser(this)
        }
        return mUser!!
    }

    /**
     * The user is passed only to the repository. The merge step matches inserted accounts by the
     * filter alone.
     */
    fun findAccounts(user: User, filter: Account.Filter? = null): List<Account> = addInserted(
        repository.findAccounts(this, user, filter),
        FetchRequest<Account>().also { request ->
            // TODO подумать, нужно ли добавлять в FetchRequest user, или это является избыточным
            if (filter != null) {
                request.filter = filter
                request.sortDescriptors = filter.sortDescriptors
            }
        }
    )

    fun findCompanies(user: User? = null, filter: Company.Filter? = null): List<Company> {
        // Локально вставленные компании к результату не добавляются
        return repository.findCompanies(this, user, filter)
    }

    /**
     * There is no filter or sort here, so every inserted connection is merged in and the order is
     * left as collected.
     */
    fun findConnections(user: User): List<Connection> = addInserted(
        repository.findConnections(this, user),
        FetchRequest<Connection>()
    )

    fun findInstruments(filter: Instrument.Filter?): List<Instrument> = addInserted(
        repository.findInstruments(this, filter),
        FetchRequest<Instrument>().apply {
            if (filter != null) {
                this.filter = filter
                sortDescriptors = filter.sortDescriptors
            }
        }
    )

    fun findReminderMarkers(user: User, filter: MoneyOperation.Filter? = null): List<ReminderMarker> {
        val objects = repository.findReminderMarkers(this, user, filter)
        return addInserted(objects, FetchRequest<ReminderMarker>().also { request ->
            if (filter != null) {
                request.filter = filter
                request.sortDescriptors = filter.sortDescriptors
            }
        })
    }

    fun findTags(user: User, filter: Tag.Filter? = null): List<Tag> = addInserted(
        repository.findTags(this, filter),
        FetchRequest<Tag>().apply {
            if (filter != null) {
                this.filter = filter
                sortDescriptors = filter.sortDescriptors
            }
        }
    )

    fun findTransactions(user: User, filter: Transaction.Filter? = null): List<Transaction> = addInserted(
        repository.findTransactions(this, user, filter),
        FetchRequest<Transaction>().apply {
            if (filter != null) {
                this.filter = filter
                sortDescriptors = filter.sortDescriptors
            }
        }
    )

    /**
     * filterForModelClass sets the current user on user-scoped models, so fetch's user check
     * passes. With limit 1, an inserted object with this id can also be returned, since
     * addInserted applies the limit to the merged list.
     */
    inline fun <reified T : ManagedObject> findFirstWithId(id: String): T? {
        val request = FetchRequest<T>()
        request.filter = filterForModelClass(T::class).apply { this.id = setOf(id) }
        request.limit = 1
        return fetch(request).firstOrNull()
    }

    fun countTransactions(user: User, filter: Transaction.Filter? = null): Int {
        // The closure receives this reference and may update it, starting from the repository's
        // count.
        val result = AtomicReference<Int?>(repository.countTransactions(this, user, filter))
        forEachInserted(Transaction::class, filter, ManagedObjectContextCountTransactionsClosure(result))
        return result.get()!!
    }

    /**
     * The unchecked cast rests only on the object's model matching modelClass, and the filter is
     * tested afterwards.
     */
    private fun <T : ManagedObject> forEachInserted(
        modelClass: KClass<T>,
        filter: ManagedObject.Filter<in T>?,
        action: (T) -> Unit
    ) {
        val model = Model.of(modelClass)
        for (inserted in mInsertedObjects) {
            @Suppress("UNCHECKED_CAST")
            if (inserted.objectId.model == model && (filter == null || filter.test(inserted as T))) {
                action(inserted as T)
            }
        }
    }

    private fun assertUser(user: User?, model: Model): User = requireNotNull(user) {
        "fetchRequest.filter must have non-null user to fetch model $model"
    }

    /**
     * User-scoped models get the current user's id, which lets fetch and count pass assertUser.
     * Models not listed throw UnsupportedOperationException.
     */
    fun <T : ManagedObject> filterForModelClass(modelClass: KClass<T>): ManagedObject.Filter<in T> {
        val model = Model.of(modelClass)
        val filter: ManagedObject.Filter<*> = when (model) {
            Model.ACCOUNT -> Account.Filter().apply { user = findUser().id }
            Model.COMPANY -> Company.Filter()
            Model.CONNECTION -> Connection.Filter().apply { user = findUser().id }
            Model.INSTRUMENT -> Instrument.Filter()
            Model.MERCHANT -> Merchant.Filter().apply { user = findUser().id }
            Model.TAG -> Tag.Filter().apply { user = findUser().id }
            Model.TRANSACTION -> Transaction.Filter().apply { user = findUser().id }
            Model.REMINDER_MARKER -> MoneyOperation.Filter().apply { user = findUser().id }
            Model.NOTIFICATION -> Notification.Filter().apply { user = findUser().id }
            Model.USER -> User.Filter().apply { user = findUser().id }
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        @Suppress("UNCHECKED_CAST")
        return filter as ManagedObject.Filter<in T>
    }

    /**
     * The when has no else branch, so a new Model value needs a case here.
     */
    private fun <T : ManagedObject> initObject(id: ManagedObjectId): T {
        val obj = when (id.model) {
            Model.TAG -> Tag(this, id)
            Model.INSTRUMENT -> Instrument(this, id)
            Model.MERCHANT -> Merchant(this, id)
            Model.ACCOUNT -> Account(this, id)
            Model.COMPANY -> Company(this, id)
            Model.REMINDER -> Reminder(this, id)
            Model.REMINDER_MARKER -> ReminderMarker(this, id)
            Model.TRANSACTION -> Transaction(this, id)
            Model.NOTIFICATION -> Notification(this, id)
            Model.USER -> User(this, id)
            Model.CONNECTION -> Connection(this, id)
            Model.BUDGET -> Budget(this, id)
            Model.TRANSACTION_FILTER -> TransactionFilter(this, id)
            Model.CHALLENGE -> Challenge(this, id)
        }
        @Suppress("UNCHECKED_CAST")
        return obj as T
    }

    /**
     * Convenience overload that builds an unlimited request from the filter and its sort
     * descriptors.
     */
    internal inline fun <reified T : ManagedObject> addInserted(
        objects: List<T>,
        filter: ManagedObject.Filter<in T>? = null
    ): List<T> {
        val request = FetchRequest<T>()
        if (filter != null) {
            request.filter = filter
            request.sortDescriptors = filter.sortDescriptors
        }
        return addInserted(objects, request)
    }

    /**
     * Example: the repository returns [A, B] and inserted C matches, giving [C, A, B]. That list
     * is then sorted and cut to the limit. With limit 2 and a date sort, only the first two by
     * date remain.
     */
    internal fun <T : ManagedObject> addInserted(objects: List<T>, fetchRequest: FetchRequest<T>): List<T> {
        if (mInsertedObjects.isEmpty()) {
            return objects
        }
        // The closure appends matching inserted objects through this reference, so they come first
        // before sorting.
        val result = AtomicReference<MutableList<T>?>(arrayListOf())
        forEachInserted(fetchRequest.modelClass, fetchRequest.filter, ManagedObjectContextAddInsertedClosure(result))

        // With no matching inserted objects, the repository list is returned untouched and is
        // neither re-sorted nor re-limited.
        if (result.get()!!.isEmpty()) {
            return objects
        }

        for (def in objects) {
            // Repository results that are also inserted are skipped, so they are not added twice.
            if (def.isInserted) {
                continue
            }
            result.get()!!.add(def)
        }

        if (fetchRequest.sortDescriptors.isNotEmpty()) {
            // comparatorFor may return null, and then the collected order is kept.
            val comparator = ManagedObject.comparatorFor(result.get()!!, fetchRequest.sortDescriptors)
            if (comparator != null) {
                result.get()!!.sortWith(comparator)
            }
        }

        if (fetchRequest.limit > 0) {
            result.set(result.get()!!.take(fetchRequest.limit).toMutableList())
        }

        return result.get()!!
    }

    /**
     * Unlike fetch, count always requires the filter to name the current user, for every model.
     */
    fun <T : ManagedObject> count(fetchRequest: FetchRequest<T>): Int {
        val user: User? = if (fetchRequest.filter?.user == this.findUser().id) this.findUser() else null
        assertUser(user, fetchRequest.model)
        val result = AtomicReference<Int?>(repository.count(fetchRequest, this))
        forEachInserted(fetchRequest.modelClass, fetchRequest.filter, ManagedObjectContextCountClosure(result))
        return result.get()!!
    }

    fun delete(`object`: ManagedObject) {
        require(`object`.context == this) {
            "could not delete object ${`object`.objectId} from another context"
        }
        if (`object`.isDeleted) {
            return
        }
        `object`.isDeleted = true
        // An inserted object never reached the repository, so it is simply forgotten: it is
        // dropped from the inserted set and from the identity map.
        if (`object`.isInserted) {
            mInsertedObjects.remove(`object`)
            mObjects.remove(`object`.objectId)
            return
        }
        // An updated object moves from the updated set to the deleted set.
        if (`object`.isUpdated) {
            mUpdatedObjects.remove(`object`)
        }
        mDeletedObjects.add(`object`)
    }

    inline fun <reified T : ManagedObject> mapId(id: String): ManagedObjectId = ManagedObjectId(Model.of(T::class), id)

    inline fun <reified T : ManagedObject> get(id: String): T = getObject(mapId<T>(id))

    /**
     * Returns the existing instance or registers a new fault. A wrong T only fails with
     * ClassCastException where the result is used.
     */
    fun <T : ManagedObject> getObject(with: ManagedObjectId): T {
        var obj = mObjects[with]
        if (obj == null) {
            obj = initObject<ManagedObject>(with)
            obj.isFault = true
            mObjects[with] = obj
        }
        @Suppress("UNCHECKED_CAST")
        return obj as T
    }

    inline fun <reified T : ManagedObject> insert(id: String = w.a.a()): T = insertObject(mapId<T>(id))

    fun <T : ManagedObject> insertObject(with: ManagedObjectId): T {
        // Throws IllegalStateException when any object with this id, fault or not, is already
        // registered.
        check(mObjects[with] == null) { "attempt to insert second object $with" }
        val obj = initObject<T>(with)
        mInsertedObjects.add(obj)
        mObjects[with] = obj
        obj.isInserted = true
        // awakeFromInsert runs after the object is registered and flagged, so it already sees
        // isInserted as true.
        obj.awakeFromInsert()
        return obj
    }

    /**
     * Returns early when nothing changed, so the repository is not called at all.
     */
    fun save() {
        if (insertedObjects.isEmpty() && updatedObjects.isEmpty() && deletedObjects.isEmpty()) {
            return
        }
        // The repository saves before the sets are cleared. If it throws, all pending changes stay
        // recorded.
        repository.save(this)
        // Dropping deleted ids from the identity map makes a later getObject create a fresh fault
        // for that id.
        for (deleted in mDeletedObjects) {
            mObjects.remove(deleted.objectId)
        }
        mDeletedObjects.clear()
        for (inserted in mInsertedObjects) {
            inserted.isInserted = false
        }
        mInsertedObjects.clear()
        for (updated in mUpdatedObjects) {
            updated.isUpdated = false
        }
        mUpdatedObjects.clear()
    }
}
