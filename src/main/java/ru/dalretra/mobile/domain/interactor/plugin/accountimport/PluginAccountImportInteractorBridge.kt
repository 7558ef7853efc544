/*
 * Adapts the plugin's synchronous account-sync callbacks to the asynchronous import UI. Each call
 * converts plugin or domain accounts into view objects and hands them to output with a completion.
 * It then blocks the calling thread on a one-count latch until that completion runs, and maps the
 * user's answer back to the original objects. A Left answer becomes a Left holding Unit's string
 * form, so callers receive cancellation as an error string.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport

import amount.Amount
import app.budget.Place
import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.plugin.PluginAccountHandler
import ru.dalretra.mobile.domain.plugin.PluginAccountState
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.TimedLatch
import ru.dalretra.mobile.util.Either
import sync.SyncProgress

class PluginAccountImportInteractorBridge(
    private val output: AccountImportInteractor
) : PluginAccountHandler.AccountSyncCallback {
    override fun selectAccounts(
        availableAccounts: List<PluginAccountState>,
        company: Place?
    ): Either<String, List<PluginAccountState>> {
        // With nothing to choose from, the user is not asked and the empty list is returned as
        // success.
        if (availableAccounts.isEmpty()) {
            return Either.Right(availableAccounts)
        }
        // A missing company yields an empty id and title.
        val mappedCompany = PluginCompany(
            id = company?.id.orEmpty(),
            title = company?.title.orEmpty()
        )
        // id and title must be non-null or this throws before anything is shown. A null balance is
        // shown as zero. Preselection: no linked account with balance 0 gives isSyncing false; no
        // linked account with a null balance, or any linked account, gives true.
        val accounts = availableAccounts.map {
            PluginAccountVO(
                id = it.id!!,
                title = it.title!!,
                balance = Amount(it.balance ?: Decimal.ZERO, it.instrument.toData()),
                company = mappedCompany,
                // an account without a linked one is offered for sync only if its balance is not zero
                isSyncing = if (it.account == null && it.balance != null) it.balance!!.signum() != 0 else true
            )
        }
        // The completion may run on another thread, so the answer travels through an
        // AtomicReference and the latch releases the caller once it has been set.
        val holder = AtomicReference<Either<Unit, List<PluginAccountVO>>?>(null)
        val latch = TimedLatch(1)
        output.startAccountImport(accounts, mappedCompany) { holder.set(it); latch.countDown() }
        // blocks until the user answers
        latch.await()
        // Keeps the original states whose id comes back with isSyncing true; for states A and B
        // with a reply of A syncing and B not, the result is [A], and ids absent from the reply
        // drop out.
        val result2 = when (val it = holder.get()!!) {
            is Either.Left<Unit> -> Either.Left(it.value.toString())
            is Either.Right<List<PluginAccountVO>> -> Either.Right(
                availableAccounts.filter { acc ->
                    val updatedAccount = it.value.firstOrNull { acc2 -> acc2.id == acc.id }
                    updatedAccount != null && updatedAccount.isSyncing
                }
            )
        }
        holder.set(null)
        return result2
    }

    override fun chooseAccount(
        account: Account,
        accountsToLink: List<Account>,
        company: Place?,
        progress: SyncProgress
    ): Either<String, Account?> {
        // The account being imported is always presented as syncing.
        val accountToImport = PluginAccountVO(
            id = account.id,
            title = account.title,
            balance = Amount(account.balance, account.instrument.toData()),
            company = PluginCompany(
                id = company?.id.orEmpty(),
                title = company?.title.orEmpty()
            ),
            isSyncing = true
        )
        // The imported account comes first, followed by the link candidates; isNew is true for
        // every entry sharing its id.
        val accounts = listOf(account).plus(accountsToLink)
        val correspondingAccounts = accounts.map {
            ImportedAccount(
                id = it.id,
                title = it.title,
                balance = Amount(it.balance, it.instrument.toData()),
                isNew = it.id == account.id
            )
        }
        val holder = AtomicReference<Either<Unit, String?>?>(null)
        val latch = TimedLatch(1)
        output.continueAccountImport(
            accountToImport,
            correspondingAccounts,
            progress
        ) { holder.set(it); latch.countDown() }
        // blocks until the user answers
        latch.await()
        // The returned id is looked up among the imported account and link candidates; a null id,
        // or one that matches none, gives Right(null).
        val result2 = when (val it = holder.get()!!) {
            is Either.Left<Unit> -> Either.Left(it.value.toString())
            is Either.Right<String?> -> Either.Right(it.value?.let { id -> accounts.firstOrNull { acc -> acc.id == id } })
        }
        holder.set(null)
        return result2
    }

    override fun confirmAccount(
        account: Account,
        context: ManagedObjectContext
    ): Either<String, Account> {
        TODO("Not yet implemented")
    }
}
