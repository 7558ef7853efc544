/*
 * Each help screen builds a chat from string resources that share one key prefix, then passes it
 * with the OK callback to PlanHelpChatScreen for display. createHelpChat reads these resources
 * during composition, so it can only be called from a composable.
 */
package ru.dalretra.mobile.presentation.view.plan.help

import androidx.compose.runtime.Composable
import app.compose.resources.stringArrayResource
import app.compose.resources.stringResource

@Composable
fun PlanModeIncomesExpensesHelpScreen(
    onOkClicked: () -> Unit
) {
    val chat = createHelpChat("planHelpBalanceSettings")
    PlanHelpChatScreen(chat, onOkClicked)
}

@Composable
fun PlanTransferDebtsHelpScreen(
    onOkClicked: () -> Unit
) {
    val chat = createHelpChat("planHelpDebts")
    PlanHelpChatScreen(chat, onOkClicked)
}

@Composable
fun PlanTransferLoansHelpScreen(
    onOkClicked: () -> Unit
) {
    val chat = createHelpChat("planHelpLoans")
    PlanHelpChatScreen(chat, onOkClicked)
}

@Composable
fun PlanTransferOtherHelpScreen(
    onOkClicked: () -> Unit
) {
    val chat = createHelpChat("planHelpOtherTransfers")
    PlanHelpChatScreen(chat, onOkClicked)
}

@Composable
fun PlanTransferSavingsHelpScreen(
    onOkClicked: () -> Unit
) {
    val chat = createHelpChat("planHelpSavings")
    PlanHelpChatScreen(chat, onOkClicked)
}

// Builds the chat from resources named after the key: the intro answers first,
// then each question followed by its own answers.
@Composable
private fun createHelpChat(key: String): HelpChat {
    // The list is filled in order and then given to HelpChat as a read-only List.
    val list: MutableList<HelpChat.Message> = mutableListOf()
    stringArrayResource("${key}_answer").map { HelpChat.Message(it, HelpChat.MessageType.Answer) }
        .let(list::addAll)

    stringArrayResource("${key}_question")
        .forEachIndexed { index, question ->
            list.add(HelpChat.Message(question, HelpChat.MessageType.Question))
            // The per-question array name uses the zero-based index, so for planHelpDebts the
            // first question reads planHelpDebts_question0Answer.
            stringArrayResource("${key}_question${index}Answer")
                .map { HelpChat.Message(it, HelpChat.MessageType.Answer) }
                .let(list::addAll)
        }
    // The title comes from the key's _title string, for example planHelpLoans_title.
    return HelpChat(stringResource("${key}_title"), list)
}
