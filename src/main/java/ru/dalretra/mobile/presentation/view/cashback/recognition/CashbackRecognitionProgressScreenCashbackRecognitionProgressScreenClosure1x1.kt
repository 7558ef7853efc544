/*
 * A no-argument function reference whose every call treats the stored receiver as a
 * CashbackRecognitionPresenter and calls its onBack method.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

/**
 * Передаёт нажатие «назад» презентеру распознавания (с экрана загрузки).
 */
internal class CashbackRecognitionProgressScreenCashbackRecognitionProgressScreenClosure1x1(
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
