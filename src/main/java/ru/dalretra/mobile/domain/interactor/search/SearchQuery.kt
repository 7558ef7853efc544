package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.platform.Decimal

/**
 * Only text is required; type defaults to ANY, value (an account or tag id) and amount to null.
 */
data class SearchQuery(
        val text: String,
        val type: Type = Type.ANY,
        val value: String? = null,
        val amount: Decimal? = null
) {
    enum class Type {
        ANY, INCOME, OUTCOME, TRANSFER, COMMENT, PAYEE, TAG, ACCOUNT
    }
}
