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
     * Группирует аккаунты по userId, оставляя в каждой группе только последний аккаунт
     */
    fun getAccountsByUser(context: ManagedObjectContext): Map<String, Account> {
        // When one userId has several accounts, the last one in fetch order is kept, so the result
        // depends on the order the context returns.
        return context.fetch<Account>(FetchRequest<Account>()).groupBy(Account::userId).mapValues { (_, value) -> value.last() }
    }

    /**
     * Группирует аккаунты пользователя по userId, оставляя в каждой группе только последний аккаунт
     */
    fun getAccountsByUser(context: ManagedObjectContext, userId: String): Map<String, Account> {
        return context.fetch<Account>(FetchRequest<Account>(AccountPredicate(userId = userId))).groupBy(Account::userId).mapValues { (_, value) -> value.last() }
    }

    /**
     * An explicit DEFAULT_ACCOUNT_ID preference wins. The "<userId>-mainAccount" key is read only
     * when it is absent, and null comes back if neither is set.
     */
    fun getDefaultAccountId(userId: String, preferences: Preferences): String? {
        return preferences.get<String>("DEFAULT_ACCOUNT_ID") ?: preferences.get<String>("${userId}-mainAccount")
    }

    fun createCashAccount(context: ManagedObjectContext, resources: LocalizedStrings) {
        val user = context.getUser()
        // Every non-debt account is deleted first, so this replaces the user's accounts with a
        // single cash account rather than adding one.
        context.fetch<Account>(FetchRequest<Account>())
                .filter { it.type != Account.Type.DEBT }
                .forEach { context.delete(it) }
        // The new account gets a fresh UUID and takes the user's instrument as its currency.
        context.insert<Account>(ManagedObjectId(Model.forClass(Account::class), UuidGenerator.instance.newUuid())).also {
            it.type = Account.Type.CASH
            it.title = resources.getString("account_cash")
            it.instrument = user.instrument
        }
    }
}
