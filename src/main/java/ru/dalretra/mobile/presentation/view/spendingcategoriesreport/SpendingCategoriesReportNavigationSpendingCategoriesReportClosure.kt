/*
 * A no-argument function reference whose invoke treats the bound receiver as a Navigator and
 * navigates to Destination.SPENDING_CATEGORIES with a ResultCallback built from 3.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Destination
import unnamed.Navigator
import unnamed.ResultCallback

internal class SpendingCategoriesReportNavigationSpendingCategoriesReportClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast fails at runtime if the reference is bound to a null receiver or to anything other
     * than a Navigator.
     */
    override operator fun invoke() {
        (receiver as Navigator).navigate(Destination.SPENDING_CATEGORIES, ResultCallback(3))
    }
}
