/*
 * A function reference that takes the chosen FilterOption and treats the bound receiver as a
 * SyncSettingsRouter. Through the router's navigation, it sends a FilterCommand built from that
 * option and the constant 8, with a ResultCallback built from 7.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.FilterCommand
import unnamed.FilterOption
import unnamed.ResultCallback
import unnamed.SyncSettingsRouter

internal class SpendingCategoriesReportNavigationSpendingCategoriesReportReportFilterDelegateClosure2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), (FilterOption) -> Unit {
    override operator fun invoke(selectedFilter: FilterOption) {
        // The cast fails at runtime when the receiver is null or is not a SyncSettingsRouter.
        val settingsRouter = receiver as SyncSettingsRouter
        settingsRouter.navigation.navigate(FilterCommand(selectedFilter, 8), ResultCallback(7))
    }
}
