/*
 * Lets a bound CashbackRecognitionPresenter act as a no-argument callback that forwards straight
 * to onBack, with no navigator lookup.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

internal class CashbackRecognitionUploadScreenCashbackRecognitionUploadScreenClosure2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    /**
     * The cast throws if the bound receiver is null or of another type.
     */
    override fun invoke() {
        (receiver as CashbackRecognitionPresenter).onBack()
    }
}
