package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.platform.Decimal

/**
 * Only searchString is required; type defaults to ANY, searchId and searchSum to null.
 */
data class SearchQuery(
        val searchString: String,
        val type: Type = Type.ANY,
        val searchId: String? = null,
        val searchSum: Decimal? = null
) {
    enum class Type {
        ANY, INCOME, OUTCOME, TRANSFER, COMMENT, PAYEE, TAG, ACCOUNT
    }
}
