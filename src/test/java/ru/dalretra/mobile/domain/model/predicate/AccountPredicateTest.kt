package ru.dalretra.mobile.domain.model.predicate

import app.budget.Place
import domain.api.ProlongResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.platform.PlatformDate

/** The account filter that account lists and pickers fetch with: ids, change dates, owner, type and bank. */
class AccountPredicateTest {
    // Nothing is stored: the accounts are the ones inserted into the context.
    private val context = ManagedObjectContext(object : Repository {
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext) = listOf<T>()
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext): User = throw UnsupportedOperationException()
        override fun save(context: ManagedObjectContext) = Unit
        override fun loadUserData(): String? = null
        override fun loadPaidTill(prolong: ProlongResponseBody): PlatformDate? = null
    })

    private fun <T : ManagedObject> insert(model: Model, id: String) = context.insert(ManagedObjectId(model, id)) as T

    private val me = insert<User>(Model.USER, "me")
    private val partner = insert<User>(Model.USER, "partner")
    private val bank = insert<Place>(Model.COMPANY, "bank")
    private val shared = insert<Account>(Model.ACCOUNT, "shared")
    private val mine = insert<Account>(Model.ACCOUNT, "mine").apply { role = me; type = Account.Type.CARD; company = bank }
    private val partners = insert<Account>(Model.ACCOUNT, "partners").apply { role = partner; changed = PlatformDate(5000) }

    private fun fetch(predicate: AccountPredicate) = context.fetch(FetchRequest<Account>(predicate)).map { it.id }.toSet()

    @Test
    fun idsExcludedIdsAndChangeDates() {
        assertEquals(setOf("shared", "mine"), fetch(AccountFilter(listOf("shared", "mine", "nowhere"))))
        assertEquals(setOf("partners"), fetch(AccountFilter(excludedIds = listOf("shared", "mine"))))
        // accounts never changed pass any range; a changed one must fall inside it
        assertEquals(setOf("shared", "mine"), fetch(AccountFilter(changed = DateRange(PlatformDate(6000), null))))
        assertEquals(3, fetch(AccountFilter(changed = DateRange(PlatformDate(5000), PlatformDate(6000)))).size)
    }

    @Test
    fun ownerTypeAndBank() {
        // an account without an owner is shared by every user
        assertEquals(setOf("shared", "mine"), fetch(AccountFilter(userId = "me")))
        assertEquals(setOf("mine"), fetch(AccountFilter(types = listOf(Account.Type.CARD))))
        assertEquals(setOf("mine"), fetch(AccountFilter(companyIds = listOf("bank"))))
        // null stands for the accounts without a bank
        assertEquals(setOf("shared", "partners"), fetch(AccountFilter(companyIds = listOf(null))))
    }
}
