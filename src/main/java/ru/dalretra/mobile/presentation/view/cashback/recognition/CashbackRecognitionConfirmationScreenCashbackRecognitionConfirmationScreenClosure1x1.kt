/*
 * A one-argument function reference bound to a CashbackRecognitionPresenter. Each call wraps the
 * given string and a fixed integer in a ConnectionLoadFailedAction and hands it to the presenter's
 * perform method.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

import unnamed.ConnectionLoadFailedAction

/**
 * Передаёт строку презентеру распознавания.
 */
internal class CashbackRecognitionConfirmationScreenCashbackRecognitionConfirmationScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(p1: String) {
        // The cast throws if the receiver is null or not a CashbackRecognitionPresenter.
        val presenter = receiver as CashbackRecognitionPresenter
        presenter.perform(ConnectionLoadFailedAction(p1, 3))
    }
}
