/*
 * A serializable poll holding a question and its options, each option with its own id and text.
 */
package ru.dalretra.mobile.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Poll(
    val id: String,
    val question: String,
    val options: List<Option>
) {

    @Serializable
    data class Option(val id: String, val text: String)

}
