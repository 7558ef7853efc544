package ru.dalretra.mobile.domain.interactor.plan.summary

import amount.Amount
import kotlinx.serialization.Serializable
import app.budget.Instrument2 as Instrument

/**
 * Closed set of row kinds for a plan summary list; a `when` over it must cover every subtype.
 */
sealed interface PlanOperationRow {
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
