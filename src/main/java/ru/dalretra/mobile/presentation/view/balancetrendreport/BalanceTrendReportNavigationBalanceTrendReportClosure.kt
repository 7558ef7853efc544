/*
 * Zero-argument function reference that, when invoked, opens the balance-trend icon-picker route
 * through the Navigator bound as its receiver. The constructor arguments pass unchanged to
 * AdaptedFunctionReference, which holds the reference's receiver and metadata.
 */
package ru.dalretra.mobile.presentation.view.balancetrendreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.IconPickerRoute
import unnamed.NavigationOptions
import unnamed.Navigator

internal class BalanceTrendReportNavigationBalanceTrendReportClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        // The bound receiver must be a Navigator. Any other object makes this cast throw
        // ClassCastException on every call.
        with(receiver as Navigator) {
            navigate(IconPickerRoute.BalanceTrend, NavigationOptions(1))
        }
    }
}
