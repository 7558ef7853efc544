/*
 * Handles a successful pin entry. In REPEAT mode it shows a localized confirmation, and in any
 * other mode it closes the view.
 */
package ru.dalretra.mobile.presentation.presenter.pincode

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.pincode.PinCodeRequestMode

internal class PinCodeViewModelOnSuccessClosure1x1(
    private val state: PinCodeResult,
    private val presenter: PinCodeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (state.requestMode == PinCodeRequestMode.REPEAT) {
            // The wizard flag chooses between two resource keys, and the presenter's resources
            // then resolve the chosen key by name.
            val hintRes = if (state.wizardSuccess) "pinCode_createdSuccessfullyAfterWizard" else "pinCode_createdSuccessfully"
            val message = presenter.resources.getString(hintRes)
            presenter.view().showMessage(message)
        } else {
            presenter.view().close()
        }
    }
}
