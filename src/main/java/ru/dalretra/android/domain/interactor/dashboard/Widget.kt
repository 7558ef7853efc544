/*
 * Serializable dashboard widget record with a numeric type code, a mutable visibility flag and
 * optional settings text. Its title maps known type codes to localized strings through
 * ZenUtils.getString and gives null for any other code.
 */
package ru.dalretra.android.domain.interactor.dashboard

import kotlinx.serialization.Serializable
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

@Serializable
data class Widget(
    val type: Int,
    var visible: Boolean,
    val settings: String? = null
) {
    /**
     * copy() with no arguments makes a new instance with the same values, so setting visible on
     * the copy leaves the original unchanged.
     */
    fun duplicate(): Widget = copy()

    val title: String?
        get() {
            return when (type) {
                2000 -> ZenUtils.getString(R.string.piechart_widget_title)
                3000 -> ZenUtils.getString(R.string.calendar_widget_title)
                4000 -> ZenUtils.getString(R.string.required_outcome_widget_title)
                5000 -> ZenUtils.getString(R.string.free_money_widget_title)
                10000 -> ZenUtils.getString(R.string.reportLinks_widget_title)
                400 -> ZenUtils.getString(R.string.widget_savings_title_in_settings)
                else -> null
            }
        }
}
