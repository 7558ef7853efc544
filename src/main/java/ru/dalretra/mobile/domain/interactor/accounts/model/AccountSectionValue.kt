/*
 * Wraps a section type so that ordering, equality and hashing all follow that enum alone, with
 * ordering taken from the enum's declaration order.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

class AccountSectionValue(private val type: SectionType) : Comparable<AccountSectionValue> {

    override fun compareTo(other: AccountSectionValue): Int {
        return type.compareTo(other.type)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountSectionValue) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int = type.hashCode()

    override fun toString(): String = "AccountSectionValue(type=$type)"

    /**
     * Only NONE is declared, so every instance compares and tests equal to every other.
     */
    enum class SectionType {
        NONE
    }

}
