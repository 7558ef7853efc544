/*
 * Reads the request mode from the interactor and turns it, along with the two constructor flags,
 * into one PinCodeState that is then rendered.
 */
package ru.dalretra.mobile.presentation.presenter.pincode

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.pincode.PinCodeRequestMode

internal class PinCodeViewModelOnCreateClosure(
    private val presenter: PinCodeViewModel,
    private val isAuth: Boolean,
    private val isStartedManually: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val mode = presenter.interactor.getRequestMode(isAuth)
        if (mode == PinCodeRequestMode.SUCCESS) {
            presenter.view().close()
        }

        // Biometrics are offered only in AUTH and CHECK modes, and then only when the presenter
        // reports them as available.
        val canUseBiometrics = when (mode) {
            PinCodeRequestMode.AUTH, PinCodeRequestMode.CHECK -> presenter.isBiometricAvailable()
            else -> false
        }
        // Repeating is allowed in AUTH mode alone, so CHECK offers biometrics but no repeat.
        val canRepeat = when (mode) {
            PinCodeRequestMode.AUTH -> true
            else -> false
        }
        // Reset shows only in CREATE or REPEAT mode, and never when the screen was started
        // manually.
        val showReset = !isStartedManually && when (mode) {
            PinCodeRequestMode.CREATE, PinCodeRequestMode.REPEAT -> true
            else -> false
        }
        // A null wizard presenter or state makes the comparison false, so the hint needs both an
        // automatic start and a finished wizard.
        val isShowingEnableEncryptionHint =
            !isStartedManually && presenter.wizardPresenter?.state?.isFinished == true

        presenter.render(
            PinCodeState(
                mode = mode,
                presenter = presenter,
                canUseBiometrics = canUseBiometrics,
                canRepeat = canRepeat,
                isShowingReset = showReset,
                isShowingEnableEncryptionHint = isShowingEnableEncryptionHint
            )
        )
    }
}
