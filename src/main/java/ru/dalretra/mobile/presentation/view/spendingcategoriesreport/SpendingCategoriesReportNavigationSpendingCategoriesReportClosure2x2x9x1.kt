/*
 * A no-argument function reference whose invoke treats the bound receiver as a SyncSettingsRouter
 * and navigates to Destination.REPORT_SETTINGS with a ResultCallback built from 4.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Destination
import unnamed.ResultCallback
import unnamed.SyncSettingsRouter

internal class SpendingCategoriesReportNavigationSpendingCategoriesReportClosure2x2x9x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast fails at runtime if the reference is bound to a null receiver or to anything other
     * than a SyncSettingsRouter.
     */
    override operator fun invoke() {
        (receiver as SyncSettingsRouter).navigate(Destination.REPORT_SETTINGS, ResultCallback(4))
    }
}
