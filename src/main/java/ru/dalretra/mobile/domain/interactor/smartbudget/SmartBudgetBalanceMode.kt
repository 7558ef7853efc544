/*
 * Names the balance modes and converts each one to and from a camel-case string.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

enum class SmartBudgetBalanceMode {

    BALANCE,
    BUDGET_LIMIT,
    EXCLUDE_OPENING_BALANCE;

    override fun toString() = when (this) {
        BALANCE -> "balance"
        BUDGET_LIMIT -> "budgetLimit"
        EXCLUDE_OPENING_BALANCE -> "excludeOpeningBalance"
    }

    companion object {

        /**
         * Null, unknown strings and "balance" all map to BALANCE, so parsing never fails and
         * round-trips with toString.
         */
        fun parse(s: String?) = when (s) {
            "budgetLimit" -> BUDGET_LIMIT
            "excludeOpeningBalance" -> EXCLUDE_OPENING_BALANCE
            else -> BALANCE
        }
    }
}
