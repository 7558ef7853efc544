/*
 * A storage contract for a context: it can fetch or count through a request, fill one object, save
 * the context, and find records by type. Most finders take a User, so a caller first gets one with
 * findUser.
 */
package ru.dalretra.mobile.data.model

interface Repository {
    /**
     * fetch and count take the same FetchRequest, so a result can be counted with the request that
     * would fetch it.
     */
    fun <T : ManagedObject> fetch(request: FetchRequest<T>, context: ManagedObjectContext): List<T>
    fun <T : ManagedObject> count(request: FetchRequest<T>, context: ManagedObjectContext): Int
    fun fetch(managedObject: ManagedObject, context: ManagedObjectContext, options: Any?): Boolean
    fun save(context: ManagedObjectContext)

    /**
     * Returns null when no user is found, and the User-taking finders can't be called without one.
     */
    fun findUser(context: ManagedObjectContext): User?

    fun findTransactions(context: ManagedObjectContext, user: User, filter: Transaction.Filter): List<Transaction>

    fun countTransactions(context: ManagedObjectContext, user: User, filter: Transaction.Filter): Int

    fun findReminderMarkers(context: ManagedObjectContext, user: User, filter: MoneyOperation.Filter): List<ReminderMarker>

    fun findAccounts(context: ManagedObjectContext, user: User, filter: Account.Filter): List<Account>

    /**
     * Tags and instruments are found without a user, unlike the other finders.
     */
    fun findTags(context: ManagedObjectContext, filter: Tag.Filter): List<Tag>

    fun findInstruments(context: ManagedObjectContext, filter: Instrument.Filter): List<Instrument>

    fun findConnections(context: ManagedObjectContext, user: User): List<Connection>

    fun findCompanies(context: ManagedObjectContext, user: User, filter: Company.Filter): List<Company>
}
