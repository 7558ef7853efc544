/*
 * Produces a mock outcome report for the widget. Up to five outcome tags are drawn at random from
 * the context and become children of a root total node whose fact is zero. Each child gets an
 * equal slice of a full circle and an amount equal to its share times 100, in the user's currency.
 * buildWidgetReport is the entry point and delegates to buildReportNodes.
 */
package ru.dalretra.mobile.domain.interactor.report.widget

import tableview.IndexPath
import kotlin.math.PI
import kotlin.math.min
import amount.Amount
import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.RandomSource

// Builds a placeholder report from up to five random outcome tags with equal shares
fun buildWidgetReport(
    filter: ReportFilter,
    context: ManagedObjectContext,
): ReportNodeVO {
    return buildReportNodes(filter, context)
}

private fun buildReportNodes(
    filter: ReportFilter,
    context: ManagedObjectContext,
): ReportNodeVO {
    val tagsFetchRequest = FetchRequest<Tag>()
    // This is a mutable copy because each picked tag is removed below, so no tag is picked twice.
    // With no outcome tags the loop never runs and the root has no children.
    var tags = context.fetch<Tag>(tagsFetchRequest).filter { it.isOutcome }.toMutableList()

    val currency = context.user.currency
    // This zero amount is the root's fact and every node's budget, and it supplies the currency
    // for the slice amounts.
    val fact = Amount(Decimal.ZERO, currency)

    val rootNodesCount = min(tags.size, 5)
    var rootNodes = ArrayList<ReportNodeVO>()

    var prevAngle = 0.0
    val initialAngle = 0.0

    repeat(rootNodesCount) { index ->
        val tag = tags[RandomSource.INSTANCE.nextInt(tags.size)]
        tags.remove(tag)

        // Every slice gets the same share. For example, with 4 tags factPart is 0.25 and angle is
        // PI/2, so the slices span 0..PI/2, PI/2..PI and so on.
        val factPart = 1.0 / rootNodesCount
        val angle = initialAngle + factPart * 2 * PI
        // Capping at 2*PI keeps floating-point sums from running past a full circle.
        val endAngle = min(2 * PI, prevAngle + angle)

        // The share becomes a percentage, so 4 tags give 25 each.
        val factAmount = Amount(Decimal(factPart * 100), fact.instrument)

        val rootNode = ReportNodeVO(
            category = ReportNodeVO.ReportCategory(
                false,
                listOf(
                    ReportNode.Type.Total,
                    ReportNode.Type.Tag(tag.id, null)
                ),
                tag.title,
                tag.icon,
                tag.color
            ),
            period = filter.period,
            fact = factAmount,
            percentageOfTotal = factAmount.sum.abs(),
            budgetMethod = null,
            budget = fact,
            residue = factAmount.negate(),
            residuePercentage = Decimal(100),
            progress = null,
            indexPath = IndexPath(0, index),
            startAngle = prevAngle,
            endAngle = endAngle,
            children = emptyList()
        )

        rootNodes.add(rootNode)
        // The next slice starts where this one ended, so the slices stay contiguous.
        prevAngle = endAngle
    }

    val rootTotal = ReportNodeVO(
        category = ReportNodeVO.ReportCategory(
            false,
            listOf(ReportNode.Type.Total),
            null,
            null,
            null
        ),
        period = filter.period,
        fact = fact,
        percentageOfTotal = fact.sum.abs(),
        budgetMethod = null,
        budget = fact,
        residue = fact,
        residuePercentage = Decimal(100),
        progress = null,
        indexPath = IndexPath(0, 0),
        startAngle = initialAngle,
        endAngle = 2 * PI,
        children = rootNodes
    )

    return rootTotal
}
