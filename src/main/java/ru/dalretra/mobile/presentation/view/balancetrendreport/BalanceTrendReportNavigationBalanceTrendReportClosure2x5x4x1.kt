/*
 * Zero-argument function reference bound to a SyncSettingsRouter. Invoking it navigates to the
 * sync-settings icon-picker route with options 6. Its reflection metadata goes unchanged to
 * AdaptedFunctionReference, and each call reads only the bound receiver.
 */
package ru.dalretra.mobile.presentation.view.balancetrendreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.IconPickerRoute
import unnamed.NavigationOptions
import unnamed.SyncSettingsRouter

internal class BalanceTrendReportNavigationBalanceTrendReportClosure2x5x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        // The receiver must be a SyncSettingsRouter, or this cast throws ClassCastException.
        with(receiver as SyncSettingsRouter) {
            navigate(IconPickerRoute.SyncSettings, NavigationOptions(6))
        }
    }
}
