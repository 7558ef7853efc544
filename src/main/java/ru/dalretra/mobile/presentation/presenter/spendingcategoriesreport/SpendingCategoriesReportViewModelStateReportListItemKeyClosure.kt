/*
 * Exposes ReportKey's key property as a property reference whose get returns the receiver's key.
 */
package ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport

import kotlin.jvm.internal.PropertyReference1Impl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.ReportKey

internal object SpendingCategoriesReportViewModelStateReportListItemKeyClosure : PropertyReference1Impl(
    ReportKey::class,
    "key",
    "getKey()Ljava/lang/String;"
) {

    /**
     * A receiver that is not a ReportKey makes the cast throw.
     */
    override fun get(receiver: Any?): Any? = (receiver as ReportKey).key
}
