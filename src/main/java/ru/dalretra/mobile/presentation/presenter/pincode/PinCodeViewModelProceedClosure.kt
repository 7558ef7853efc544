/*
 * Verifies an entered pin through the interactor and turns the result into rendering, posted
 * actions or error messages. Failures are handled by their error type. A refresh result instead
 * posts a digit-input action that carries the new pin returned by the interactor.
 */
package ru.dalretra.mobile.presentation.presenter.pincode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PinCodeViewModelProceedClosure(
    private val presenter: PinCodeViewModel,
    private val enteredPin: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        when (val result = presenter.interactor.verifyPin(enteredPin)) {
            is Failure -> {
                when (val error = result.underlying) {
                    is PinCodeError.WrongPin -> {
                        // The attempt count is used twice: it picks the plural form and it is also
                        // the format argument of the message.
                        val message = presenter.resources.getQuantityString(error.attempts, "pinCode_wrong", error.attempts)
                        presenter.render(PinCodeEvent(3))
                        // The error state is shown in a separate coroutine on the presenter's
                        // scope, so invoke returns without waiting for it.
                        presenter.scope.launch {
                            presenter.showState(ErrorState(message))
                        }
                    }
                    is PinCodeError.Locked -> {
                        // A locked pin posts a deferred action and shows no message.
                        presenter.postAction(PinCodeDeferredAction(presenter, 0))
                    }
                    is PinCodeError.NotEqual -> {
                        val message = presenter.resources.getString("pinCode_notEqual")
                        // The rejected error is handed to the rendered state along with the
                        // presenter.
                        presenter.render(NotEqualState(25, error, presenter))
                        presenter.scope.launch {
                            presenter.showState(ErrorState(message))
                        }
                    }
                    is PinCodeError.Resolved -> presenter.render(PinCodeEvent(4))
                }
            }
            is RefreshResult -> {
                presenter.postAction(PinCodeDigitInput(result.newPin, presenter, 1))
            }
        }
    }
}
