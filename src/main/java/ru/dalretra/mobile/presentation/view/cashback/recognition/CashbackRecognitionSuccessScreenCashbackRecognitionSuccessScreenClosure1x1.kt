/*
 * Lets a bound CashbackRecognitionPresenter act as a no-argument callback: invoking it opens an
 * ActionWrapper around ReloadAction, with a CashbackRouteFactory, on the presenter's
 * RouterNavigator controller.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

import unnamed.ActionWrapper
import unnamed.CashbackRouteFactory
import unnamed.ReloadAction
import unnamed.RouterNavigator

internal class CashbackRecognitionSuccessScreenCashbackRecognitionSuccessScreenClosure1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    override fun invoke() {
        // Throws if the receiver is not a CashbackRecognitionPresenter or its navigator is not a
        // RouterNavigator.
        val navigator = (receiver as CashbackRecognitionPresenter).dependencies().navigator as RouterNavigator
        navigator.controller.open(ActionWrapper(ReloadAction, 9), CashbackRouteFactory(25))
    }
}
