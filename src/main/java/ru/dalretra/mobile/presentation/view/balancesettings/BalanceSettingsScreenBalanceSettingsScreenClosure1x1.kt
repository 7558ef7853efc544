/*
 * Wraps a bound function reference as a (BalanceMode) -> Unit that forwards the chosen mode to
 * selectBalanceMode on the receiver, cast to BalanceSettingsPresenter.
 */
package ru.dalretra.mobile.presentation.view.balancesettings

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceToolbarSettingsVO.BalanceMode
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenter

internal class BalanceSettingsScreenBalanceSettingsScreenClosure1x1(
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
    (BalanceMode) -> Unit {
    /**
     * Передаёт выбранный режим баланса в presenter.
     */
    override fun invoke(p1: BalanceMode) {
        // The mode is passed through unchanged; no check or mapping happens here, and any further
        // handling is left to the presenter.
        val mode = p1
        (receiver as BalanceSettingsPresenter).selectBalanceMode(mode)
    }
}
