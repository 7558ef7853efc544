/*
 * Wraps a bound function reference as a () -> Unit that asks the receiver presenter to run an
 * action built from that same presenter.
 */
package ru.dalretra.mobile.presentation.view.balancesettings

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenter
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenterCallback

internal class BalanceSettingsScreenBalanceSettingsScreenClosure2x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(
    arity,
    receiver,
    owner,
    name,
    signature,
    flags
),
    () -> Unit {
    override fun invoke() {
        val presenter = receiver as BalanceSettingsPresenter
        // A new BalanceSettingsPresenterCallback wrapping this presenter is created on each
        // invocation and handed to runAction, so the presenter receives a callback bound to
        // itself.
        presenter.runAction(BalanceSettingsPresenterCallback(presenter))
    }
}
