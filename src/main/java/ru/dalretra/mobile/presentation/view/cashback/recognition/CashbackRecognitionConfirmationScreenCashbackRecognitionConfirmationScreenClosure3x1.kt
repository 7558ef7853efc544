/*
 * A no-argument function reference bound to a CashbackRecognitionPresenter. Each call builds a
 * RetryRecognitionAction around that presenter and runs it through the presenter's execute method.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter
import ru.dalretra.mobile.presentation.presenter.cashback.recognition.RetryRecognitionAction

/**
 * Передаёт действие презентеру распознавания.
 */
internal class CashbackRecognitionConfirmationScreenCashbackRecognitionConfirmationScreenClosure3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as CashbackRecognitionPresenter
        // The presenter both runs the action and is stored in it, and every call, including
        // repeated taps, creates a separate action object.
        presenter.execute(RetryRecognitionAction(presenter))
    }
}
