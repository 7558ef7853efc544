/*
 * Follows the same pattern as the Navigator filter reference, but the receiver is a
 * SyncSettingsRouter whose own controller takes the navigation, with different fixed Destination
 * and Transition values.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Destination
import unnamed.ReportFilterItem
import unnamed.SyncSettingsRouter
import unnamed.Transition

internal class PeriodComparisonReportNavigationPeriodComparisonReportReportFilterDelegateClosure2x1x2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), (ReportFilterItem) -> Unit {
    override fun invoke(item: ReportFilterItem) {
        // A receiver that is not a SyncSettingsRouter fails this cast, so no navigation takes
        // place.
        val router = receiver as SyncSettingsRouter
        router.controller.navigate(Destination(item, 7), Transition(15))
    }
}
