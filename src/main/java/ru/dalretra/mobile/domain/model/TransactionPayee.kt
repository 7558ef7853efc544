/*
 * Holds a transaction payee, taken either from a merchant or from free text, with equality based
 * only on its title.
 */
package ru.dalretra.mobile.domain.model

import app.budget.Merchant2
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.platform.normalize

@Serializable
class TransactionPayee(
    val id: String?,
    val title: String,
    private val type: Type = Type.Place
) {
    // Payees are compared by their normalized title
    @Transient
    private val key = title.normalize()

    override fun equals(other: Any?): Boolean {
        // The id and type are ignored, so payees with different ids but titles that normalize
        // alike are equal and collapse to one entry in a set.
        return other is TransactionPayee && key == other.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return "TransactionPayee(id=$id, title=$title, type=$type)"
    }

    enum class Type {
        Place,
        Person
    }

    companion object {
        fun create(merchant: Merchant2?, title: String?, type: Type = Type.Place): TransactionPayee? {
            // A merchant takes precedence over the title, and when both are null there is no
            // payee.
            return if (merchant != null) {
                TransactionPayee(merchant.id, merchant.title, type)
            } else if (title != null) {
                TransactionPayee(null, title, type)
            } else {
                null
            }
        }
    }
}
