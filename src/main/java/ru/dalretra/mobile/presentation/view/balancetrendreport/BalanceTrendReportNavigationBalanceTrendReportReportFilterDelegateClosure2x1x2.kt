/*
 * One-argument function reference bound to a SyncSettingsRouter. It wraps each chosen
 * balance-correction type in a BalanceCorrectionRoute with a fixed second argument of 1 and
 * navigates there through that receiver's router, using options 8.
 */
package ru.dalretra.mobile.presentation.view.balancetrendreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.BalanceCorrectionRoute
import unnamed.BalanceCorrectionType
import unnamed.NavigationOptions
import unnamed.SyncSettingsRouter

internal class BalanceTrendReportNavigationBalanceTrendReportReportFilterDelegateClosure2x1x2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), (BalanceCorrectionType) -> Unit {
    override fun invoke(type: BalanceCorrectionType) {
        // A receiver that is not a SyncSettingsRouter fails this cast, so the reference must be
        // created with one.
        with(receiver as SyncSettingsRouter) {
            router.navigate(BalanceCorrectionRoute(type, 1), NavigationOptions(8))
        }
    }
}
