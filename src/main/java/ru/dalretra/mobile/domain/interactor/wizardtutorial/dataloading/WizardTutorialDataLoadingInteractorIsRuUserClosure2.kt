/*
 * Returns true only when the account context has currency code RUB and locale language code ru.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ModelStore

internal class WizardTutorialDataLoadingInteractorIsRuUserClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val analyticsUser = AnalyticsUser(repository = repository)

        val accountContext = analyticsUser.findAccountContext()
        // The locale is read only when the currency matches; RUB with language en gives false.
        return accountContext.currency().code() == "RUB" && accountContext.locale().languageCode() == "ru"
    }
}
