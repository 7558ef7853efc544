/*
 * Saves a merchant's site and place URLs as a suspend block taking a coroutine scope. It loads the
 * transaction with id merchantId through a new AnalyticsUser, sets both URL fields on it, then
 * commits through that same user.
 */
package ru.dalretra.mobile.domain.interactor.brand

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import unnamed.AnalyticsUser
import unnamed.IdQuery
import unnamed.ModelLookup
import unnamed.Transaction

internal class FillBrandInteractorSaveBrandClosure2(
    private val interactor: FillBrandInteractor,
    private val merchantId: String,
    private val siteUrl: String,
    private val placeUrl: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val user = AnalyticsUser(interactor.store)
        // A null or non-Transaction result from findOne makes this cast throw before anything is
        // changed.
        val transaction = user.findOne(IdQuery(merchantId, ModelLookup.of(Transaction::class.java, Model.Companion))) as Transaction
        // Blank values are stored as null
        transaction.siteUrl = siteUrl.trim().ifEmpty { null }
        transaction.placeUrl = placeUrl.trim().ifEmpty { null }
        // Committing only after both fields are set writes them together; for example, siteUrl "
        // " is stored as null.
        user.commit()
    }
}
