/*
 * Supplies a PluginEnvironment on demand; the factory is called again with the handler's current
 * context on every invocation.
 */
package ru.dalretra.mobile.domain.plugin

internal class PluginTransactionHandlerAccountHandlerClosure2(
    private val accountHandlerFactory: PluginEnvironmentFactory,
    private val handler: PluginTransactionHandler
) : () -> PluginEnvironment {
    override fun invoke(): PluginEnvironment {
        return accountHandlerFactory.create(handler.context)
    }
}
