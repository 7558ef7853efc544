/*
 * Answers the wizard's bank-connection step: whether any connection is stored, which step variant
 * the auth preferences hold, and removal of unconnected accounts. Every method wraps its body in
 * runInBackground, which moves the work onto the injected background context. The two repository
 * methods each open their own ManagedObjectContext over the shared repository. In syncAccounts the
 * deletions and the save happen in that one context.
 */
package ru.dalretra.mobile.domain.interactor.wizard.connection

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Connection

class WizardConnectionInteractor(
    val repository: Repository,
    private val backgroundContext: CoroutineContext,
    val authPreferences: AuthPreferences
) : ConnectionInteractor {

    override suspend fun isBankConnected(): Boolean = runInBackground {
        // Fetching a single connection is enough to know whether any exists
        !ManagedObjectContext(repository).fetch(
            FetchRequest(Connection::class, null, emptySet(), emptyList(), 1, 0)
        ).isEmpty()
    }

    override suspend fun loadVariant(): OnboardingConnectionStepVariant = runInBackground {
        authPreferences.onboardingConnectionStepVariant
    }

    override suspend fun syncAccounts() = runInBackground {
        val managedObjectContext = ManagedObjectContext(repository)
        for (account in managedObjectContext.fetch(
            FetchRequest(Account::class, null, emptySet(), emptyList(), 0, 0)
        ).filter {
            // Accounts that have no connection are deleted unless they are debt or cash accounts;
            // a manual card account with no connection goes, a cash wallet stays.
            it.connection == null && it.type != Account.Type.DEBT && it.type != Account.Type.CASH
        }) {
            managedObjectContext.delete(account)
        }
        // One save after the loop writes all deletions together.
        managedObjectContext.save()
    }

    /**
     * The block is crossinline because it runs inside the withContext lambda, so it cannot return
     * non-locally from the caller.
     */
    private suspend inline fun <T> runInBackground(crossinline block: () -> T): T =
        withContext(backgroundContext) {
            block()
        }
}
