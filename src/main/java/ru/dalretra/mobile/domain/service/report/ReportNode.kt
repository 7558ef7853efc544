/*
 * Models one node of a report tree, made of a category type, a decimal fact and child nodes, with
 * value equality over all three fields so that whole subtrees compare by content.
 */
package ru.dalretra.mobile.domain.service.report

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.platform.Decimal

class ReportNode(
    val type: Type,
    val fact: Decimal,
    val children: List<ReportNode>
) {
    @Serializable
    sealed class Type {
        @Serializable
        object Total : Type()

        @Serializable
        data class Tag(val tagId: String?, val isWithSubcategories: Boolean? = null) : Type()

        @Serializable
        data class Payee(val payee: TransactionPayee?) : Type()

        @Serializable
        data class Transfer(val accountId: AccountId?) : Type()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportNode) return false

        if (type != other.type) return false
        if (fact != other.fact) return false
        // List equality calls equals on each child in turn, so two nodes match only when their
        // entire subtrees match in the same order.
        if (children != other.children) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal nodes get equal hashes.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + fact.hashCode()
        result = 31 * result + children.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReportNode(type=$type, fact=$fact, children=$children)"
    }
}
