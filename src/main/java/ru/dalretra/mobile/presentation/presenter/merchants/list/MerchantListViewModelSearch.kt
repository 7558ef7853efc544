/*
 * Finds payees for a search query on the background dispatcher and turns them into merchant list
 * items.
 */
package ru.dalretra.mobile.presentation.presenter.merchants.list

import kotlinx.coroutines.withContext
import unnamed.MerchantListItem

internal suspend fun MerchantListViewModel.findMerchants(searchQuery: String?): List<MerchantListItem> =
    withContext(backgroundDispatcher) {
        // Drops payees with no title or with a parent, then orders the rest by title.
        payeeService
            .findPayees(searchQuery)
            .map { it.toPayee() }
            .filter { it.title != null && it.parent == null }
            .sortedBy { it.title }
            .map {
                MerchantListItem(
                    it.title ?: "",
                    it.id,
                    // The payee type declares the place first and the person second
                    when (it.type.ordinal) {
                        0 -> MerchantListViewState.MerchantType.PLACE
                        1 -> MerchantListViewState.MerchantType.PERSON
                        else -> throw NoWhenBranchMatchedException()
                    }
                )
            }
    }
