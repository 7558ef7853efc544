/*
 * Converts ReportNode trees into ReportNodeVO view trees. createNode recurses through the tree,
 * building each node's category, share of the total, pie-chart angles and table index path.
 * createCategory resolves a title, icon and colour from the node type. applyBudget later replaces
 * the default budget fields with planned amounts, and collectBudgets flattens facts by leaf type.
 * The object keeps no state; angles pass between siblings through a local variable in createNode.
 */
package ru.dalretra.mobile.domain.interactor.report

import kotlin.math.PI
import kotlin.math.min
import amount.Amount
import tableview.IndexPath
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.daysBetween

internal object ReportNodeBuilder {
    // Share of the current period that has already passed, or null for other periods.
    fun periodProgress(period: Period, now: PlatformDate): Decimal? =
        if (period.periodAt(now) == period && period.lengthInDays > 0) {
            // The +1 counts today as passed. If daysBetween gives 0 on the start day, progress on
            // the first day of a 30-day period is 1/30. The lengthInDays check keeps the divisor
            // non-zero.
            Decimal(now.daysBetween(period.startDate) + 1) / Decimal(period.lengthInDays)
        } else {
            null
        }

    /**
     * Recursively copies the tree, looking up each node's planned amount and method by its leaf
     * type.
     */
    fun applyBudget(
        vo: ReportNodeVO,
        map: Map<ReportNode.Type, Pair<Decimal, ReportNodeVO.BudgetMethod?>>
    ): ReportNodeVO {
        // Types missing from the map get a zero plan and the MEAN method.
        val (planned, method) = map[vo.category.leafType] ?: Pair(Decimal.zero, ReportNodeVO.BudgetMethod.MEAN)
        val budget = Amount(planned, vo.fact.instrument)
        val residue = Amount(planned - vo.fact.sum, vo.fact.instrument)
        // A zero plan gives 0% instead of dividing by zero.
        val residuePercentage = if (planned.signum() == 0) {
            Decimal.zero
        } else {
            // Example: planned 200 and fact 150 give a residue of 50 and a residue percentage of
            // 100 * 50 / 200 = 25.
            Decimal(100) * (planned - vo.fact.sum) / planned
        }
        return vo.copy(
            budgetMethod = method,
            budget = budget,
            residue = residue,
            residuePercentage = residuePercentage,
            children = vo.children.map { applyBudget(it, map) }
        )
    }

    /**
     * The first matching branch wins. Tags and account transfers load their entity from the
     * context, payees use the payee title, and anything else gets no title, icon or colour.
     */
    fun createCategory(
        type: ReportNode.Type,
        context: ManagedObjectContext,
        isIncome: Boolean,
        fullPath: List<ReportNode.Type>
    ): ReportNodeVO.ReportCategory = when {
        type is ReportNode.Type.Tag && type.tagId != null -> {
            // The `as` cast throws if the object stored under this id is not a Tag.
            val tag = context.getObject(ManagedObjectId(Model.fromClass(Tag::class), type.tagId)) as Tag
            ReportNodeVO.ReportCategory(isIncome, fullPath, tag.title, tag.icon, tag.color)
        }
        type is ReportNode.Type.Transfer && type.accountId is AccountId.IdAccountId -> {
            val account = context.getObject(
                ManagedObjectId(Model.fromClass(Account::class), type.accountId.id)
            ) as Account
            ReportNodeVO.ReportCategory(isIncome, fullPath, account.title, null, null)
        }
        type is ReportNode.Type.Transfer && type.accountId is AccountId.PayeeId ->
            ReportNodeVO.ReportCategory(isIncome, fullPath, type.accountId.payee.title, null, null)
        type is ReportNode.Type.Payee && type.payee != null ->
            ReportNodeVO.ReportCategory(isIncome, fullPath, type.payee.title, null, null)
        else -> ReportNodeVO.ReportCategory(isIncome, fullPath, null, null, null)
    }

    /**
     * Flattens the tree into a map from leaf type to fact. Children are added after the parent, so
     * when a leaf type repeats, the later entry in depth-first order wins.
     */
    fun collectBudgets(vo: ReportNodeVO): Map<ReportNode.Type, Decimal> {
        val map = hashMapOf(vo.category.leafType to vo.fact.sum)
        for (child in vo.children) {
            map.putAll(collectBudgets(child))
        }
        return map
    }

    fun createNode(
        node: ReportNode,
        context: ManagedObjectContext,
        period: Period,
        isIncome: Boolean,
        progress: Decimal?,
        total: Amount<*>,
        startAngle: Double,
        index: Int,
        subIndex: Int,
        parentPath: List<ReportNode.Type>
    ): ReportNodeVO {
        val fullPath = parentPath + node.type
        val category = createCategory(node.type, context, isIncome, fullPath)
        val fact = Amount(node.fact, total.instrument)
        // A zero total gives 0% instead of dividing by zero.
        val percentageOfTotal = if (total.sum.signum() == 0) {
            Decimal.zero
        } else {
            // Example: a fact of 30 out of a total of 120 gives 100 * 0.25 = 25.
            Decimal(100) * (node.fact / total.sum)
        }
        // Until applyBudget runs, a node has no plan: budgetMethod is null, the budget is 0, the
        // residue is the negated fact, and the residue percentage is 100.
        val budget = Amount(Decimal.zero, total.instrument)
        val residue = Amount(node.fact.negate(), total.instrument)
        val residuePercentage = Decimal(100)
        // Root nodes sit at (0, 0), first level nodes are indexed in section 0, deeper ones below their parent.
        val indexPath = when (parentPath.size) {
            0 -> IndexPath(0, 0)
            1 -> IndexPath(0, index)
            else -> IndexPath(index + 1, subIndex)
        }
        // The node's sector spans its share of the total, clamped to a full circle.
        var angle = startAngle
        val nodeStartAngle = min(2 * PI, angle)
        val endAngle = if (total.sum.signum() != 0) {
            // Example: with a total of 120, a fact of 30 and a start of 0, the end angle is 30 *
            // 2π / 120 = π/2.
            min(2 * PI, angle + node.fact.toDouble() * (2 * PI) / total.sum.toDouble())
        } else {
            // With a zero total, every sector reaches the full circle.
            2 * PI
        }
        val children = node.children.mapIndexed { childIndex, child ->
            val childSubIndex = when (parentPath.size) {
                0 -> 0
                1 -> index
                else -> subIndex
            }
            // Each child starts at the running angle, so the first child starts at the parent's
            // unclamped start angle and the others follow on.
            val childVO = createNode(
                child,
                context,
                period,
                isIncome,
                progress,
                total,
                angle,
                childIndex,
                childSubIndex,
                fullPath
            )
            // The next sibling starts where this child's sector ended.
            angle = childVO.endAngle
            childVO
        }
        return ReportNodeVO(
            category,
            period,
            fact,
            percentageOfTotal,
            null,
            budget,
            residue,
            residuePercentage,
            progress,
            indexPath,
            nodeStartAngle,
            endAngle,
            children
        )
    }
}
