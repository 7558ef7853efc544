/*
 * Removes a balance difference from its account and reports the outcome. It creates a
 * BalanceDiffRemoval for the current user. It chooses an id filter for the account id from the
 * model ordinal that ModelLookup gives for Account. It then queries for the account, and on a
 * match clears its balance, sets the balance date from the removal and saves. It returns the
 * removal's isRemoved result, or null when no filter fits the model.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import unnamed.Account
import unnamed.AccountBalanceDiff
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountUtils
import unnamed.BalanceDiffRemoval
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import unnamed.EntityQuery
import unnamed.Errors
import unnamed.IdListFilter
import unnamed.ModelEightFilter
import unnamed.ModelElevenFilter
import unnamed.ModelFiveFilter
import unnamed.ModelFourFilter
import unnamed.ModelFourteenFilter
import unnamed.ModelLookup
import unnamed.ModelSevenFilter
import unnamed.ModelSixFilter
import unnamed.ModelTenFilter
import unnamed.ModelThirteenFilter
import unnamed.ModelTwelveFilter

internal class TimelineBannersInteractorRemoveBalanceDiffClosure2(
    private val interactor: TimelineBannersInteractor,
    private val diff: AccountBalanceDiff
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        val dependencies = interactor.dependencies
        val analyticsUser = dependencies.userProvider.get()
        // The removal is created first because its date is used later in setBalanceDate.
        val removal = BalanceDiffRemoval(analyticsUser)
        val accountId = diff.accountId
        val model = ModelLookup.modelOf(Account::class.java, Model)
        // Builds an id filter matching the model of the account entity
        val filter = when (model.ordinal) {
            0 -> AccountFilter(setOf(accountId))
            1 -> IdListFilter(listOf(accountId))
            4 -> ModelFourFilter(setOf(accountId))
            5 -> ModelFiveFilter(setOf(accountId))
            6 -> ModelSixFilter(setOf(accountId))
            7 -> ModelSevenFilter(setOf(accountId))
            8 -> ModelEightFilter(setOf(accountId))
            9 -> BudgetFilter(setOf(accountId))
            10 -> ModelTenFilter(setOf(accountId))
            11 -> ModelElevenFilter(setOf(accountId))
            12 -> ModelTwelveFilter(setOf(accountId))
            13 -> ModelThirteenFilter(setOf(accountId))
            14 -> ModelFourteenFilter(setOf(accountId))
            else -> {
                Errors.fail("could not create filter for model $model")
                return null
            }
        }
        val account = analyticsUser.query(EntityQuery(Account::class, filter, emptySet(), emptyList(), 1)).firstOrNull()
        // With no matching account nothing is modified, yet isRemoved is still returned below.
        if (account != null) {
            AccountUtils.clearBalance(account)
            AccountUtils.setBalanceDate(account, removal.date)
            analyticsUser.save()
        }
        return removal.isRemoved()
    }
}
