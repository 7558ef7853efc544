/*
 * Lets a bound CashbackRecognitionPresenter act as a no-argument callback that hands its
 * dependencies' execute method a RetryCallback over that same presenter.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

import unnamed.RetryCallback

internal class CashbackRecognitionUploadScreenCashbackRecognitionUploadScreenClosure1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    override fun invoke() {
        // The presenter is kept in a local because the same instance both supplies dependencies()
        // and becomes the RetryCallback's target.
        val presenter = receiver as CashbackRecognitionPresenter
        presenter.dependencies().execute(RetryCallback(presenter, 0))
    }
}
