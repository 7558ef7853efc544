/*
 * A no-argument function reference whose every call treats the stored receiver as a
 * CashbackRecognitionPresenter and calls its onBack method, with nothing else done.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

/**
 * Передаёт нажатие «назад» презентеру распознавания.
 */
internal class CashbackRecognitionConfirmationScreenCashbackRecognitionConfirmationScreenClosure4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast throws if the receiver is null or of another type.
     */
    override fun invoke() {
        (receiver as CashbackRecognitionPresenter).onBack()
    }
}
