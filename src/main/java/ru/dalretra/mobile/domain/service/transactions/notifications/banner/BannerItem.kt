/*
 * Banner value carrying an id and a type; equality and hashing use both, so two items with the
 * same id but different types are not equal.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

open class BannerItem(
        open val id: String,
        open val type: Type
) {
    enum class Type {
        CONNECT_BANK, ADD_ACCOUNTS, ADD_TRANSACTIONS, PUSH_NOTIFICATIONS, BLACK_FRIDAY, NEW_YEAR, SUPPORTING_SALE
    }

    override fun equals(other: Any?): Boolean {
        return if (other is BannerItem) {
            other.id == this.id && other.type == this.type
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Mixes the type into the id hash, so items that are equal also hash equally.
        result = 73 * (1387 + result) + type.hashCode()
        return result
    }
}
