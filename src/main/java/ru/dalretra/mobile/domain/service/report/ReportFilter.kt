/*
 * Holds one report's settings and turns its account, tag and payee selections into a transaction
 * predicate.
 */
package ru.dalretra.mobile.domain.service.report

import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.Period

/**
 * Only period and type must be given; grouping defaults to TAG and each selection set defaults to
 * null.
 */
data class ReportFilter(
    val period: Period,
    val type: ReportFilter.Type,
    val groupBy: TimelineTransactionFilter.Group = TimelineTransactionFilter.Group.TAG,
    val accounts: Set<String>? = null,
    val tags: Set<String>? = null,
    val tagsExcluded: Set<String>? = null,
    val payees: Set<String>? = null,
    val payeesExcluded: Set<String>? = null
) {

    enum class Type {
        INCOME, OUTCOME;
    }

    /**
     * Builds the predicate from the five selection sets alone, passing nulls through as they are;
     * period, type and groupBy are not part of it.
     */
    fun toPredicate(): MoneyObjectPredicate {
        return TransactionFilter2(
            accountIds = accounts,
            tagIds = tags,
            excludedTagIds = tagsExcluded,
            payeeNameFilters = payees,
            excludedPayeeNames = payeesExcluded
        )
    }
}
