/*
 * Lets a bound CashbackRecognitionPresenter act as a no-argument callback that opens
 * IconPickerRoute.CASHBACK_RECOGNITION_SUCCESS on its RouterNavigator controller with a
 * CashbackRouteFactory.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

import unnamed.CashbackRouteFactory
import unnamed.IconPickerRoute
import unnamed.RouterNavigator

internal class CashbackRecognitionSuccessScreenCashbackRecognitionSuccessScreenClosure3x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    override fun invoke() {
        // The lookup matches the ReloadAction closure, and only the route and factory argument
        // differ. Either cast throws when the receiver or navigator has another type.
        val navigator = (receiver as CashbackRecognitionPresenter).dependencies().navigator as RouterNavigator
        navigator.controller.open(IconPickerRoute.CASHBACK_RECOGNITION_SUCCESS, CashbackRouteFactory(23))
    }
}
