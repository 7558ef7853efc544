/*
 * Suspend function object that turns a selection result of payee keys into a sorted list of payee
 * items. A failed result yields an empty list. For a refreshed set, id keys are resolved as
 * merchants in one model-store query, and each title key is searched through the payee service,
 * keeping only the first match. Both paths fill one hash set, so duplicate items collapse before
 * sorting.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.Failure
import unnamed.Merchant2
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.PayeeById
import unnamed.PayeeByTitle
import unnamed.PayeeItem
import unnamed.PayeeSortSelector
import unnamed.RefreshResult
import unnamed.Result2
import unnamed.fromMerchant

internal class UserSpaceTunerInteractorGetSelectedPayeesClosure2(
    private val payees: Result2<Set<*>>,
    private val interactor: UserSpaceTunerInteractor,
) : suspend (CoroutineScope) -> List<PayeeItem?> {

    override suspend fun invoke(scope: CoroutineScope): List<PayeeItem?> {
        val selected: Set<PayeeItem?> = when (payees) {
            is Failure -> emptySet()
            is RefreshResult -> {
                val ids = payees.value
                val result = HashSet<PayeeItem?>()

                // The merchant query runs only when at least one id key exists, so a set holding
                // only title keys skips the store read.
                ids.filterIsInstance<PayeeById>().map {
                    it.id
                }.takeIf { it.isNotEmpty() }?.let { merchantIds ->
                    val merchants = AnalyticsUser(interactor.modelStore).findAll(
                        EntityQuery(Merchant2::class, MerchantFilter(merchantIds), emptySet(), emptyList(), 0)
                    )
                    // A null findAll result adds nothing, and merchants that fromMerchant cannot
                    // convert are dropped rather than added as null.
                    merchants?.forEach {
                        PayeeItem.fromMerchant(it)?.let { merchant ->
                            result.add(merchant)
                        }
                    }
                }

                // A title without a matching payee adds null to the result.
                ids.filterIsInstance<PayeeByTitle>().mapTo(result) { query ->
                    query.title?.let { title ->
                        interactor.payeeService.findPayees(
                            query = title,
                            matchByFormer = true,
                            limit = 1
                        ).firstOrNull()?.toPayee()
                    }
                }
                // The set holds at most one null, however many titles were null or matched
                // nothing.
                result
            }
        }
        // compareBy applies the selectors in order, with each later one breaking ties left by the
        // earlier ones.
        return selected.sortedWith(
            compareBy(
                PayeeSortSelector(4),
                PayeeSortSelector(5),
                PayeeSortSelector(6),
            )
        )
    }
}
