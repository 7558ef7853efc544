/*
 * Reads accounts from a ManagedObjectContext and keys them by id, either all of them or only those
 * matching a user id. It also looks up a default account id in preferences and can replace the
 * non-debt accounts with one new cash account. The class holds no state, and each method works
 * only on the context, preferences or strings passed to it.
 */
package app.accounts

import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.platform.UuidGenerator
import ru.dalretra.mobile.presentation.LocalizedStrings

class AccountIdResolver {

    /**
     * The accounts by their id; the callers read the keys as account ids.
     */
    fun getAccountsByUser(context: ManagedObjectContext): Map<String, Account> {
        return context.fetch(FetchRequest(Account::class)).associateBy(Account::id)
    }

    /**
     * The accounts of the user by their id.
     */
    fun getAccountsByUser(context: ManagedObjectContext, userId: String): Map<String, Account> {
        // Accounts are filtered by user before being keyed by id. If two accounts share an id,
        // associateBy keeps the last one.
        return context.fetch(FetchRequest(Account::class)).filter { it.matchesUserId(userId) }.associateBy(Account::id)
    }

    fun getDefaultAccountId(userId: String, preferences: Preferences): String? {
        // The global key wins. The per-user key is read only when the global one is absent; for
        // userId "u1" that key is "u1-mainAccount".
        return preferences.get<String>("DEFAULT_ACCOUNT_ID") ?: preferences.get<String>("${userId}-mainAccount")
    }

    fun createCashAccount(context: ManagedObjectContext, resources: LocalizedStrings) {
        val user = context.user
        // Debt accounts are kept and every other fetched account is deleted. The fetch runs before
        // the insert below, so the new account is never in the deleted list.
        context.fetch(FetchRequest(Account::class))
                .filter { it.type != Account.Type.DEBT }
                .forEach { context.delete(it) }
        (context.insert(ManagedObjectId(Model.ACCOUNT, UuidGenerator.newUuid())) as Account).also {
            it.type = Account.Type.CASH
            it.title = resources.getString("account_cash")
            it.instrument = user.currency
        }
    }
}
