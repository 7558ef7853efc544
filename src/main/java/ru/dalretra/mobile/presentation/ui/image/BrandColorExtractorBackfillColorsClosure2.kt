/*
 * Fills in a brand color for stored transactions that have a payee but no color. A first query
 * under the given filter selects the candidates. For each candidate, the extractor loads a
 * dominant color, a new store re-reads that one transaction by id, and the color is written only
 * if the row still matches. Re-reading per item means each write is checked against the current
 * stored row, not the first snapshot.
 */
package ru.dalretra.mobile.presentation.ui.image

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountGroupFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import unnamed.Entity
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.Errors
import unnamed.IdListFilter
import unnamed.ImageLoaders
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.ModelLookup
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.TransactionEntity
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

/**
 * Extracts dominant colors for existing transactions that have a payee but no brandColor.
 * Results are committed through a fresh store for each transaction.
 */
internal class BrandColorExtractorBackfillColorsClosure2(
    private val extractor: BrandColorExtractor,
    private val filter: EntityFilter,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no store available the backfill does nothing.
        val store = extractor.storeProvider() ?: return
        val u = AnalyticsUser(store)

        // Only id, payee and brand color are requested, which is all the candidate check reads.
        val transactions = u.query(
            EntityQuery(
                TransactionEntity::class,
                filter,
                setOf(Entity.ID, TransactionEntity.PAYEE, TransactionEntity.BRAND_COLOR),
                emptyList(),
                0
            )
        )

        val candidates = transactions.mapNotNull { tx ->
            val payee = tx.payee?.takeIf { it.isNotBlank() }
            if (payee == null) return@mapNotNull null
            // Rows that already have a color are skipped, so running the backfill again leaves
            // existing colors alone.
            if (tx.brandColor != null) return@mapNotNull null
            tx.id to payee
        }

        // Returning here avoids creating an image loader when nothing needs a color.
        if (candidates.isEmpty()) return

        val imageLoader = ImageLoaders.create(extractor.context)

        for ((id, payee) in candidates) {
            // A payee whose color cannot be loaded is skipped, and the loop goes on with the rest.
            val argb = extractor.loadDominantColor(imageLoader, payee) ?: continue
            // A new store is requested for each candidate, and the candidate is skipped if none is
            // available.
            val freshStore = extractor.storeProvider() ?: continue
            val freshUser = AnalyticsUser(freshStore)

            // Builds a filter matching the single id for the model behind the entity class.
            val model = ModelLookup.find(TransactionEntity::class.java, Model.TRANSACTION)
            // Each listed ordinal wraps the single id in its filter type; ordinals 2, 3 and any
            // not listed go to Errors.report.
            val predicate: EntityFilter = when (model.ordinal) {
                0 -> AccountFilter(listOf(id))
                1 -> IdListFilter(setOf(id))
                4 -> BudgetFilter(listOf(id))
                5 -> CategoryFilter(listOf(id))
                6 -> CompanyFilter(listOf(id))
                7 -> AccountGroupFilter(listOf(id))
                8 -> InstrumentFilter(listOf(id))
                9 -> MerchantFilter(listOf(id))
                10 -> ReminderFilter(listOf(id))
                11 -> ReminderMarkerFilter(listOf(id))
                12 -> TagFilter(listOf(id))
                13 -> TransactionFilter(listOf(id))
                14 -> UserFilter(listOf(id))
                else -> Errors.report("could not create filter for model $model")
            }

            // The transaction is re-read by id through the new store, keeping at most the first
            // result.
            val tx = freshUser.query(
                EntityQuery(TransactionEntity::class, predicate, emptySet(), emptyList(), 1)
            ).firstOrNull()

            // The color is written only if the row still exists, still has no color and has the
            // same payee; a payee changed since the first query leaves the row untouched.
            if (tx != null && tx.brandColor == null && tx.payee == payee) {
                tx.brandColor = argb
                // The commit follows each single update, not one batch at the end.
                freshUser.commit()
            }
        }
    }
}
