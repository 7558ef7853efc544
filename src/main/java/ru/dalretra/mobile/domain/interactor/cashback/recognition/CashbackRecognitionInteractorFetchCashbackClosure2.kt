/*
 * Loads the stored cashback for one account and, if it is current, builds a RecognizedCashbackVO
 * whose categories are sorted and converted into view objects. It is the read counterpart of the
 * save closure, and modes map one-to-one in both directions. Category ids are generated here
 * rather than read from storage.
 */
package ru.dalretra.mobile.domain.interactor.cashback.recognition

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.cashback.recognition.RecognizedCashbackCategoryVO.Mode as RecognizedCashbackCategoryMode
import ru.dalretra.mobile.domain.service.cashback.Cashback.Mode as CashbackMode
import ru.dalretra.mobile.domain.service.cashback.CashbackService
import unnamed.CashbackCategoryOrder
import unnamed.RecognizedCashbackCategoryVO
import unnamed.RecognizedCashbackVO
import ru.dalretra.mobile.platform.UuidGenerator

internal class CashbackRecognitionInteractorFetchCashbackClosure2(
        private val interactor: CashbackRecognitionInteractor,
        private val accountId: String
) : suspend (CoroutineScope) -> RecognizedCashbackVO? {

    override suspend fun invoke(scope: CoroutineScope): RecognizedCashbackVO? {
        // The cast throws ClassCastException if the interactor's service is of some other type.
        val cashback = (interactor.cashbackService as CashbackService).fetchCashback(accountId)
        // cashback older than the interactor's date is not offered
        return if (cashback == null || cashback.date < interactor.date) {
            // The comparison is strict, so a cashback dated exactly on the interactor's date is
            // still returned.
            null
        } else {
            RecognizedCashbackVO(
                    cashback.categories
                            .sortedWith(CashbackCategoryOrder(28))
                            .map {
                                // Each fetch gives every category a fresh id, so two fetches of
                                // the same cashback produce different ids.
                                RecognizedCashbackCategoryVO(
                                        id = UuidGenerator.generate().toString(),
                                        name = it.name,
                                        value = it.amount,
                                        categories = it.categories,
                                        mode = when (it.mode) {
                                            CashbackMode.INCLUDE -> RecognizedCashbackCategoryMode.INCLUDE
                                            CashbackMode.EXCLUDE -> RecognizedCashbackCategoryMode.EXCLUDE
                                        }
                                )
                            },
                    true
            )
        }
    }
}
