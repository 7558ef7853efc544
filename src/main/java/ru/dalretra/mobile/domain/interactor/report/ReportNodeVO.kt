/*
 * Holds an immutable view of one report node and its subtree: amounts, budget figures, progress,
 * table position and pie angles. ReportCategory identifies a node by its type path from the root,
 * and findNode uses that path to locate descendants. It walks a per-instance childrenByType index
 * that is built on construction.
 */
package ru.dalretra.mobile.domain.interactor.report

import amount.Amount
import tableview.IndexPath
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.platform.Decimal

data class ReportNodeVO(
    val category: ReportCategory,
    val period: Period,
    val fact: Amount<*>,
    val percentageOfTotal: Decimal,
    val budgetMethod: BudgetMethod?,
    val budget: Amount<*>,
    val residue: Amount<*>,
    val residuePercentage: Decimal,
    val progress: Decimal?,
    val indexPath: IndexPath,
    val startAngle: Double,
    val endAngle: Double,
    val children: List<ReportNodeVO>
) {
    enum class BudgetMethod {
        BUDGET,
        MEAN
    }

    /**
     * Construction throws IllegalStateException if two children share a leaf type, which keeps
     * each path step unambiguous.
     */
    private val childrenByType = children.groupBy { it.category.leafType }.mapValues { (key, value) ->
        check(value.size <= 1) { "ReportNodeVO child duplicate $key $value" }
        value.single()
    }

    fun findNode(fullPath: List<ReportNode.Type>): ReportNodeVO? {
        // This node's own path must be a prefix of the requested path. A requested path shorter
        // than this node's path fails the index check.
        if (!category.fullPath.foldIndexed(true) { index, acc, path ->
                acc && index < fullPath.size && fullPath[index] == path
            }
        ) {
            return null
        }
        val pathTail = fullPath.subList(category.fullPath.size, fullPath.size)
        // Each remaining type moves down one child, and a missing child yields null. Example: own
        // path [A] and request [A, B, C] walk to child B and then its child C. A request equal to
        // the own path returns this node.
        return pathTail.fold(this as ReportNodeVO?) { acc, path -> acc?.childrenByType?.get(path) }
    }

    class ReportCategory(
        val isIncome: Boolean,
        val fullPath: List<ReportNode.Type>,
        val title: String?,
        val icon: String?,
        val color: Long?
    ) {
        /**
         * last() throws on an empty list, so every category needs a non-empty path.
         */
        val leafType = fullPath.last()

        /**
         * ReportCategory is a plain class, so these field-by-field overrides are what let the data
         * class ReportNodeVO compare and hash its category by value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReportCategory) return false

            if (isIncome != other.isIncome) return false
            if (fullPath != other.fullPath) return false
            if (title != other.title) return false
            if (icon != other.icon) return false
            if (color != other.color) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (isIncome) 1 else 0
            result = 31 * result + fullPath.hashCode()
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (icon?.hashCode() ?: 0)
            result = 31 * result + (color?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Category(isIncome=$isIncome, fullPath=$fullPath, title=$title, icon=$icon, color=$color)"
        }
    }
}
