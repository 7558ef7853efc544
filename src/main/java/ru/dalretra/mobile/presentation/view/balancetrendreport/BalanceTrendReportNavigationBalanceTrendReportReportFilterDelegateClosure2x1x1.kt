/*
 * One-argument function reference that turns a chosen balance-correction type into navigation. It
 * builds a BalanceCorrectionRoute from the type and a fixed 0, then sends it through the router of
 * the bound Navigator. The ...2x1x2 variant differs only in its receiver type, its fixed argument
 * and its options.
 */
package ru.dalretra.mobile.presentation.view.balancetrendreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.BalanceCorrectionRoute
import unnamed.BalanceCorrectionType
import unnamed.NavigationOptions
import unnamed.Navigator

internal class BalanceTrendReportNavigationBalanceTrendReportReportFilterDelegateClosure2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), (BalanceCorrectionType) -> Unit {
    override fun invoke(type: BalanceCorrectionType) {
        with(receiver as Navigator) {
            // Only the type varies between calls. For example, any type T becomes
            // BalanceCorrectionRoute(T, 0), sent with options 7.
            router.navigate(BalanceCorrectionRoute(type, 0), NavigationOptions(7))
        }
    }
}
