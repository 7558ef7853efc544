package ru.dalretra.mobile.domain.interactor.plan.summary

import amount.Amount
import kotlinx.serialization.Serializable
import app.budget.Instrument2 as Instrument

/**
 * Row kinds of a plan summary list; the planned and fact operation rows of the calendar and summary
 * packages implement it too.
 */
interface PlanOperationRow {
    @Serializable
    data class TitleVO(val id: String, val title: String, val sum: Amount<Instrument.Data>?) : PlanOperationRow
    data class ExpandCollapse(val isExpanded: Boolean, val title: String = "") : PlanOperationRow
    @Serializable
    data class SumVO(val id: String, val title: String, val sum: Amount<Instrument.Data>) : PlanOperationRow

    /**
     * Singleton with no state, so every divider row is the same instance.
     */
    object Divider : PlanOperationRow

    data class Placeholder(val text: String, val addLinkText: String? = null) : PlanOperationRow
}
