/*
 * Loads one account's sharing status through the view model's interactor and emits it as a loaded
 * event, or as an error event if the call throws.
 */
package ru.dalretra.mobile.presentation.presenter.zalmeria

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.AccountId
import unnamed.ErrorEvent
import unnamed.SharingLoadedEvent

internal class ZalmeRiaViewModelOnCreateClosure(
    private val viewModel: ZalmeRiaViewModel,
    private val accountId: AccountId,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val result = try {
            viewModel.interactor.getSharingStatus(accountId)
        } catch (e: Throwable) {
            viewModel.emit(ErrorEvent(20))
            // Returns early so a failed load never emits a loaded event.
            return
        }
        viewModel.emit(SharingLoadedEvent(result, 1))
    }
}
