/*
 * Resets the user's accounts inside a coroutine block that wraps the interactor's context. It
 * removes accounts of every type except debt, then inserts one cash account titled from string
 * resources and bound to the current user's instrument. All changes go through the same context
 * and are saved once at the end.
 */
package ru.dalretra.mobile.domain.interactor.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.infrastructure.resources.StringResources
import unnamed.AnalyticsUser
import unnamed.Account2
import unnamed.CashbackDate
import unnamed.EntityQuery
import unnamed.IdQuery
import unnamed.ModelLookup
import ru.dalretra.mobile.platform.UuidGenerator

internal class SettingsInteractorResetAccountClosure2(
    private val settingsInteractor: SettingsInteractor
) : suspend (CoroutineScope) -> Unit {

    // Deletes every account except debts and creates a new cash account in the user's instrument.
    override suspend fun invoke(scope: CoroutineScope) {
        val context = AnalyticsUser(settingsInteractor.context)
        CashbackDate()
        val resourceProvider = settingsInteractor.resourceProvider
        val user = context.accountContext()
        val accounts = context.list(EntityQuery(Account2::class, null, emptySet(), emptyList(), 0)) as List<Account2>
        accounts.forEach {
            // Debt accounts survive, while every other type is deleted, including any existing
            // cash account.
            if (it.getType() != Account.Type.DEBT) {
                context.delete(it)
            }
        }
        val uuid4 = UuidGenerator.generate().toString()
        // The new account gets a freshly generated UUID string as its id.
        val account = context.insert(IdQuery(uuid4, ModelLookup.find(Account2::class.java, Model.Companion))) as Account2
        account.setType(Account.Type.CASH)
        account.setTitle((resourceProvider as StringResources).getString("account_cash"))
        // The user was read before the deletions, so the instrument comes from the unchanged user.
        account.setInstrument(user.getInstrument())
        // Deletions and the new account's fields are saved only here; if an earlier step throws,
        // save is never reached.
        context.save()
    }
}
