package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.BrandSuggestionBinding

/**
 * Привязать или отвязать подсказку бренда
 *
 * @param binding - привязка подсказки
 * @param bind - флаг привязки/отвязки
 */
internal class TransactionDetailsViewModelOnBindBrandSuggestionClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val binding: BrandSuggestionBinding,
    private val bind: Boolean
) : suspend (CoroutineScope) -> Unit {

    /**
     * The bind flag chooses whether the interactor binds or unbinds the brand suggestion.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.bindBrandSuggestion(binding, bind)
    }
}
