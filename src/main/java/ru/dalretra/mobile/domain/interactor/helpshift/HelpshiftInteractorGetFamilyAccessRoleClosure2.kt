/*
 * Finds the account's family role by first checking for a parent account and then counting
 * accounts linked to it.
 */
package ru.dalretra.mobile.domain.interactor.helpshift

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountContext
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.ModelStore
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class HelpshiftInteractorGetFamilyAccessRoleClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> HelpshiftInteractor.FamilyRole {

    override suspend fun invoke(scope: CoroutineScope): HelpshiftInteractor.FamilyRole {
        val analyticsUser = AnalyticsUser(repository)
        val accountContext: AccountContext = analyticsUser.accountContext()
        return when {
            // Having a parent is checked first, so a child account is never reported as a parent.
            accountContext.parent() != null -> HelpshiftInteractor.FamilyRole.CHILD
            // If any account context matches a UserFilter that carries this account's id, the
            // account is a parent.
            analyticsUser.count(
                EntityQuery(
                    AccountContext::class,
                    UserFilter(5, null, null, setOf(accountContext.id)),
                    emptySet(),
                    emptyList(),
                    0
                )
            ) > 0 -> HelpshiftInteractor.FamilyRole.PARENT
            else -> HelpshiftInteractor.FamilyRole.NO_FAMILY_ACCESS
        }
    }
}
