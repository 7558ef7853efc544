/*
 * Computes the user's balance as of the supplied date by wrapping the model store in an
 * AnalyticsUser and handing it to a BalanceCalculator.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.BalanceCalculator
import unnamed.CashbackDate
import unnamed.ModelStore

internal class WizardTutorialDataLoadingInteractorGetBalanceClosure2(
    private val repository: ModelStore,
    private val now: CashbackDate
) : suspend (CoroutineScope) -> Double {

    override suspend fun invoke(scope: CoroutineScope): Double {
        val analyticsUser = AnalyticsUser(repository)
        // The calculator gets only the user and the date; its other two arguments are null.
        val balanceCalculator = BalanceCalculator(analyticsUser, null, now, null)
        return balanceCalculator.calculate().result()
    }
}
