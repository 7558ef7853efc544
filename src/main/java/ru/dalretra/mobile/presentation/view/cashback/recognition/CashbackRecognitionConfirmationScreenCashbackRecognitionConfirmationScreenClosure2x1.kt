/*
 * A no-argument function reference bound to a CashbackRecognitionPresenter. Each call gets the
 * presenter's navigator and runs a CashbackRecognitionCallback that holds the same presenter and a
 * fixed integer.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

import unnamed.CashbackRecognitionCallback

/**
 * Передаёт действие навигатору презентера распознавания.
 */
internal class CashbackRecognitionConfirmationScreenCashbackRecognitionConfirmationScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as CashbackRecognitionPresenter
        // navigator() is looked up on every call rather than kept here, and a new callback object
        // is built each time.
        presenter.navigator().execute(CashbackRecognitionCallback(presenter, 1))
    }
}
