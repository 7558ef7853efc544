/*
 * Delivers a brand result to the transaction details view model, filling either a single brand or
 * the whole brand list.
 */
package ru.dalretra.mobile.presentation.view.transaction

import ru.dalretra.mobile.presentation.presenter.transaction.TransactionDetailsViewModel
import unnamed.BrandResult

internal class TransactionDetailsNavigationTransactionClosure1x3x1(
    private val viewModel: TransactionDetailsViewModel
) : suspend (BrandResult) -> Unit {

    override suspend fun invoke(p1: BrandResult) {
        with(p1) {
            // A null or empty brand falls to the list branch; otherwise brands needs at least one
            // entry for first().
            if (!brand.isNullOrEmpty())
                viewModel.fillBrand(brand, brands.first())
            else
                viewModel.fillBrands(brands)
        }
    }
}
