/*
 * Writes a recognized cashback back through the cashback service for one account, reversing the
 * fetch closure's conversion of categories and modes. The account is looked up in the model store
 * first, and the save happens only when it exists. The stored date is derived from the
 * interactor's date.
 */
package ru.dalretra.mobile.domain.interactor.cashback.recognition

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.cashback.recognition.RecognizedCashbackCategoryVO.Mode as RecognizedCashbackCategoryMode
import ru.dalretra.mobile.domain.service.cashback.Cashback.Mode as CashbackMode
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import unnamed.Account
import unnamed.AnalyticsUser
import unnamed.Cashback
import unnamed.CashbackCategory
import unnamed.CashbackDates
import unnamed.RecognizedCashbackVO

internal class CashbackRecognitionInteractorSaveCashbackClosure2(
        private val interactor: CashbackRecognitionInteractor,
        private val accountId: String,
        private val cashback: RecognizedCashbackVO
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val analyticsUser = AnalyticsUser(interactor.modelStore)
        val account = analyticsUser.query<Account>(accountId
        ).firstOrNull()
        // If no account matches, the call returns without saving and without signalling anything
        // to the caller. The saved date is the interactor's date shifted by 1 through
        // CashbackDates, not the date itself.
        if (account != null) {
            (interactor.cashbackService as CashbackService).saveCashback(
                    Cashback(
                            accountId = "",
                            account = account,
                            date = CashbackDates.shift(interactor.date, 1),
                            categories = cashback.categories.map {
                                // The generated id on each view category is dropped, and only
                                // name, sub-categories, value and mode are stored.
                                CashbackCategory(
                                        name = it.name,
                                        categories = it.categories,
                                        amount = it.value,
                                        mode = when (it.mode) {
                                            RecognizedCashbackCategoryMode.INCLUDE -> CashbackMode.INCLUDE
                                            RecognizedCashbackCategoryMode.EXCLUDE -> CashbackMode.EXCLUDE
                                        }
                                )
                            }
                    )
            )
        }
    }
}
