/*
 * Models a titled help chat as an ordered list of question and answer messages.
 */
package ru.dalretra.mobile.presentation.view.plan.help

data class HelpChat(
    val title: String,
    val messages: List<Message>
) {
    enum class MessageType {
        Question,
        Answer,
    }

    data class Message(
        val text: String,
        val type: MessageType,
    )
}
