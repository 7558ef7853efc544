/*
 * Coroutine body that turns each plugin account into an Account carrying only its id and title,
 * keeping input order, then passes the whole list with the connection id to saveSkippedAccounts;
 * an empty input still makes the call with an empty list.
 */
package ru.dalretra.android.infrastructure.plugin

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.infrastructure.db.tableobjects.Account
import unnamed.PluginAccount
import unnamed.PluginConnectionWork

internal class PluginManagerImplSaveSkippedAccountsClosure(
    private val connectionId: String,
    private val accounts: List<PluginAccount>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = mutableListOf<Account>()
        for (nsPa in accounts) {
            val account = Account()
            account.id = nsPa.id
            account.title = nsPa.title
            result.add(account)
        }

        PluginConnectionWork.saveSkippedAccounts(connectionId, result)
    }
}
