/*
 * Links through the interactor, then closes the screen; close runs only if link returns without
 * throwing.
 */
package ru.dalretra.mobile.presentation.presenter.linktransaction

import kotlinx.coroutines.CoroutineScope

internal class LinkTransactionViewModelOnLinkClickClosure(
	private val viewModel: LinkTransactionViewModel
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		viewModel.interactor.link()
		viewModel.router.close()
	}

}
