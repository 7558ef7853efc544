/*
 * Stateless singleton reasons why sending a plugin log failed, which a when can match
 * exhaustively.
 */
package ru.dalretra.mobile.data.error

sealed class SendPluginLogError {
    object LogNotFound : SendPluginLogError()
    object PluginNotFound : SendPluginLogError()
    object BankNotSpecified : SendPluginLogError()
    object SendError : SendPluginLogError()
    object InvalidEmail : SendPluginLogError()
}
