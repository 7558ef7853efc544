/*
 * Supplies a PluginStore on demand, reading the handler's context only when invoked, not at
 * construction.
 */
package ru.dalretra.mobile.domain.plugin

internal class PluginAccountHandlerInstrumentHandlerClosure2(
    private val instrumentHandlerFactory: PluginStoreFactory,
    private val handler: PluginAccountHandler
) : () -> PluginStore {
    override fun invoke() = instrumentHandlerFactory.create(handler.context)
}
