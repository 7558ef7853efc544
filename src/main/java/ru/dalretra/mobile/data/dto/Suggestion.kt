/*
 * Immutable suggestion record where only id is required and every other field defaults to null.
 */
package ru.dalretra.mobile.data.dto

data class Suggestion(
    val id: String,
    val payee: String? = null,
    val merchantId: String? = null,
    val merchantVenueId: String? = null,
    val tagIds: List<String>? = null,
    val transfer: Transfer? = null,
) {
    /**
     * Nested transfer details, with both fields nullable.
     */
    data class Transfer(
        val type: String? = null,
        val accountIds: List<String>? = null,
    )
}
