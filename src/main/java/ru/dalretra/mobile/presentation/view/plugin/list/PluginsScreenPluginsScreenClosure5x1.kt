/*
 * Callback that opens the chat through the presenter's router, prefilled with a localized prefix
 * string.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import ru.dalretra.mobile.infrastructure.resources.StringResources
import ru.dalretra.mobile.presentation.presenter.plugin.list.PluginListPresenter

internal class PluginsScreenPluginsScreenClosure5x1(
    private val receiver: PluginListPresenter,
) : () -> Unit {

    override fun invoke() {
        val router = receiver.router
        val resources = receiver.resources
        // The cast throws ClassCastException if resources is not a StringResources; one space is
        // appended after the looked-up prefix.
        router.openChat((resources as StringResources).getString("plugins_addBankChatMessagePrefill") + " ")
    }
}
