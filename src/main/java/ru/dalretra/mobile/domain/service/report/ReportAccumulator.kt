/*
 * Sorts the transactions of one report into typed buckets and folds the bucket totals into a tree.
 * classify picks the amount from splitAmounts and a bucket type from the transfer target or the
 * grouping, add sums amounts into the shared totals map, and buildReport groups nodes level by
 * level under parent types until one Total node remains.
 */
package ru.dalretra.mobile.domain.service.report

import app.budget.Instrument2
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.report.ReportNode.Type
import ru.dalretra.mobile.platform.Decimal

class ReportAccumulator(
    private val currency: Instrument2,
    private val tags: Map<String, Tag2>,
    private val filter: ReportFilter,
    private val calculationContext: CalculationContext
) {
    private val totals: HashMap<Type, Decimal> = HashMap()
    /**
     * Ids of tags that are the parent of some tag; a tag found here is marked as not including
     * subcategories.
     */
    private val tagNames = tags.values.mapNotNull { it.parent?.id }.toSet()

    fun buildReport(): ReportNode = totals.mapValues { (type, fact) ->
        ReportNode(type, fact, emptyList())
    }.build()

    fun classify(transaction: Transaction): Pair<Type, Decimal>? {
        val (incomeAmount, outcomeAmount) = transaction.splitAmounts(currency, calculationContext)
        var amount: Decimal = incomeAmount
        // Income is the default amount; only an OUTCOME filter switches to the outcome side.
        if (filter.type === ReportFilter.Type.OUTCOME) {
            amount = outcomeAmount
        }
        // A zero amount yields null, which add ignores.
        if (amount.signum() == 0) {
            return null
        }

        val transferTarget = transaction.getTransferTarget(currency, calculationContext)

        val type: Type = when (transferTarget) {
            is TransferTarget.Transfer -> Type.Transfer(transferTarget.accountId)
            TransferTarget.NoTransfer -> {
                when (filter.groupBy) {
                    // A transaction without a tag gives a null tag id.
                    TimelineTransactionFilter.Group.TAG -> transaction.getFirstTag()?.id.let { tag ->
                        Type.Tag(tag, isWithSubcategories = if (tag in tagNames) false else null)
                    }
                    TimelineTransactionFilter.Group.PAYEE -> Type.Payee(TransactionPayee.create(transaction.merchant, transaction.payee))
                }
            }
        }
        return Pair(type, amount)
    }

    fun add(pair: Pair<Type, Decimal>?) {
        if (pair == null) return
        // Amounts of equal types are summed, starting from zero for a new type.
        this.totals[pair.first] = (this.totals[pair.first] ?: Decimal.zero) + pair.second
    }

    private fun Map<Type, ReportNode>.build(): ReportNode {
        if (isEmpty()) {
            return ReportNode(Type.Total, Decimal.zero, emptyList())
        }

        // Folds nodes into their parent groups until a single total node remains
        var nodes: Map<Type, ReportNode> = this
        // Each pass keys nodes by their resolved parent type, or Total when there is none,
        // flattens the children of Total nodes into the group, sorts them by descending fact and
        // sums their facts.
        while (true) {
            nodes = nodes.entries.groupBy { (type, _) ->
                type.resolveType(tags) ?: Type.Total
            }.mapValues { (type, childNodes) ->
                ArrayList<ReportNode>().apply {
                    childNodes.forEach { (_, node) ->
                        addAll(if (node.type is Type.Total) node.children else listOf(node))
                    }
                    sortWith(DescendingAmountComparator())
                }.let { sortedNodes ->
                    ReportNode(type, sortedNodes.fold(Decimal.zero) { accum, node -> accum + node.fact }, sortedNodes)
                }
            }
            // The loop ends only when Total is the sole remaining key.
            if (nodes.size == 1 && nodes.containsKey(Type.Total)) {
                return nodes[Type.Total]!!
            }
        }
    }

    private class DescendingAmountComparator : Comparator<ReportNode> {
        override fun compare(left: ReportNode, right: ReportNode) = compareValues(right.fact, left.fact)
    }

}
