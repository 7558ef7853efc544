package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.presentation.LocalizedStrings

class PluginExceptionBuilder private constructor(
    private val pluginId: String,
    private val message: String
) {
    private var retryable: Boolean? = null
    private var needsAction: Boolean? = null
    private var details: String? = null
    private var action: RecordSource? = null
    private var url: String? = null

    fun withRetryable(retryable: Boolean): PluginExceptionBuilder {
        this.retryable = retryable
        return this
    }

    fun build(resources: LocalizedStrings): PluginException {
        var message = this.message
        // An action is attached by default only when the error is not marked retryable.
        var attachAction = this.retryable != true
        var action: RecordSource? = this.action
        var needsAction = this.needsAction == true
        var sendLog = false
        // A message counts as coded only when it starts with a four-character tag such as "[NER]",
        // brackets at index 0 and 4.
        if (this.message.hasErrorCode()) {
            // Known error codes get a localized message and no action; unknown codes keep the action
            attachAction = when {
                // indexOf(...) == 0 checks that the code is a prefix, so a code appearing later in
                // the text does not match.
                message.indexOf("[NER]") == 0 || message.indexOf("[NTI]") == 0 || message.indexOf("[NCE]") == 0 -> {
                    message = resources.getString("zenPlugin_networkError")
                    false
                }
                message.indexOf("[ASE]") == 0 -> {
                    message = resources.getString("zenPlugin_severalAccountsLinkingError")
                    false
                }
                message.indexOf("[KER]") == 0 -> {
                    message = resources.getString("zenPlugin_keychainError")
                    false
                }
                message.indexOf("[RNA]") == 0 -> {
                    message = resources.getString("zenPlugin_noAccountsError")
                    false
                }
                message.indexOf("[PER]") == 0 -> {
                    message = resources.getString("zenPlugin_obligatoryFieldsNotFilled")
                    needsAction = true
                    false
                }
                message.indexOf("[PTA]") == 0 || message.indexOf("[PTS]") == 0 -> {
                    message = resources.getString("widget_savings_transfer_not_supported")
                    false
                }
                else -> {
                    message = resources.getString("zenPlugin_pluginError")
                    // Only the "[PSC]" code among unknown codes asks for the log to be sent; the
                    // test uses the original message, since the local one was already replaced.
                    sendLog = this.message.indexOf("[PSC]") == 0
                    true
                }
            }
        }
        // Clearing here also drops an action set with withAction, not only one that would be
        // attached by default.
        if (!attachAction) {
            action = null
        }
        return PluginException(
            pluginId,
            message,
            details,
            action,
            url,
            shouldConnectionSettingsBeFixed = needsAction,
            sendLog = sendLog
        )
    }

    private fun String.hasErrorCode() = length >= 5 && this[0] == '[' && this[4] == ']'

    fun withUrl(url: String?): PluginExceptionBuilder {
        this.url = url
        return this
    }

    fun withNeedsAction(needsAction: Boolean): PluginExceptionBuilder {
        this.needsAction = needsAction
        return this
    }

    fun withAction(action: RecordSource): PluginExceptionBuilder {
        this.action = action
        return this
    }

    fun withDetails(title: String, code: Long): PluginExceptionBuilder {
        // For example title "Timeout" and code 504 give "Timeout [504]".
        details = "$title [$code]"
        return this
    }

    companion object Factory {
        fun create(pluginId: String, message: String) = PluginExceptionBuilder(pluginId, message)
    }
}
