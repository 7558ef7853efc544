package ru.dalretra.mobile.domain.interactor.userinfo

import domain.api.ProlongResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.platform.PlatformDate

/** What the More menu shows of the user: the family members counted and the subscription. */
class UserInfoTest {
    private object Store : Repository {
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext) = emptyList<T>()
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = context.insert(ManagedObjectId(Model.USER, "user")) as User
        override fun save(context: ManagedObjectContext) {}
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: ProlongResponseBody) = null
    }

    private val context = ManagedObjectContext(Store)
    private fun user(id: String, parent: User? = null) =
        (context.insert(ManagedObjectId(Model.USER, id)) as User).also { it.parent = parent }
    private fun daysAhead(days: Int) = PlatformDate(System.currentTimeMillis() + days * 86_400_000L)

    @Test
    fun familyMembersAreTheUsersWhoseParentIsTheUser() {
        val owner = user("owner")
        user("child1", owner)
        val child = user("child2", owner)
        user("stranger", user("other"))
        assertEquals(2, context.countFamilyUsers(owner))
        assertNull(context.countFamilyUsers(child))
    }

    @Test
    fun subscriptionFollowsThePaidDays() {
        val user = user("u")
        user.paidTill = daysAhead(30)
        val month = user.subscriptionFor(false)
        assertEquals(UserVO.SubscriptionVO.Type.PREMIUM, month.type)
        assertEquals(user.paidTill, month.paidTill)
        assertFalse(month.isSubscriptionEnabled)

        user.paidTill = daysAhead(4 * 365)
        val years = user.subscriptionFor(false)
        assertEquals(UserVO.SubscriptionVO.Type.PREMIUM, years.type)
        assertNull(years.paidTill)
        assertTrue(years.isSubscriptionEnabled)

        user.paidTill = daysAhead(-1)
        assertEquals(UserVO.SubscriptionVO.Type.FREE, user.subscriptionFor(true).type)
    }
}
