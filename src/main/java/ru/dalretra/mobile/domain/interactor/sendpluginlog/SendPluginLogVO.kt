/*
 * Carries the email, message and log text that flushLogs returns and sendLog takes.
 */
package ru.dalretra.mobile.domain.interactor.sendpluginlog

data class SendPluginLogVO(
    val email: String,
    val message: String,
    val log: String,
    val isSmsParsingLog: Boolean
)
