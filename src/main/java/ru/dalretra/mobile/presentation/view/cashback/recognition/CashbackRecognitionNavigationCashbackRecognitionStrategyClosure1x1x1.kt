/*
 * A no-argument function reference bound to a CashbackRecognitionPresenter, and each call does
 * nothing but call onBack on it.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

/**
 * Передаёт нажатие «назад» презентеру распознавания.
 */
internal class CashbackRecognitionNavigationCashbackRecognitionStrategyClosure1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast throws if the receiver is null or not a CashbackRecognitionPresenter.
     */
    override fun invoke() {
        (receiver as CashbackRecognitionPresenter).onBack()
    }
}
