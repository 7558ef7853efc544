/*
 * Lets a bound CashbackRecognitionPresenter act as a no-argument callback that asks its
 * RouterNavigator to navigate to a SuccessRoute, passing a CashbackRouteFactory.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionPresenter

import unnamed.CashbackRouteFactory
import unnamed.RouterNavigator
import unnamed.SuccessRoute

internal class CashbackRecognitionSuccessScreenCashbackRecognitionSuccessScreenClosure2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    /**
     * Calls navigate on the navigator directly rather than on its controller, unlike the
     * neighbouring closures. Either cast throws on a mismatched type.
     */
    override fun invoke() {
        ((receiver as CashbackRecognitionPresenter).dependencies().navigator as RouterNavigator)
            .navigate(SuccessRoute(5), CashbackRouteFactory(26))
    }
}
