/*
 * Wraps a bound function reference as a (BalanceSettingsItem, Boolean) -> Unit that forwards a
 * check toggle to the receiver, cast to BalanceSettingsPresenter.
 */
package ru.dalretra.mobile.presentation.view.balancesettings

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenter
import unnamed.BalanceSettingsItem

internal class BalanceSettingsScreenBalanceSettingsScreenClosure3x1(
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
    (BalanceSettingsItem, Boolean) -> Unit {
    /**
     * Передаёт в presenter элемент и новое значение его флага.
     */
    override fun invoke(p1: BalanceSettingsItem, p2: Boolean) {
        // Argument order is kept: p1 is the item and p2 its new checked value, so ticking an item
        // passes true as the second argument.
        val item = p1
        val value = p2
        (receiver as BalanceSettingsPresenter).onItemCheckedChange(item, value)
    }
}
