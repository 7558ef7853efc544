/*
 * Suspend block that opens the plugin log sending screen for a balance diff. It builds the intent
 * from the diff's plugin id and title and starts it from the context in the router's activity
 * context holder.
 */
package ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountBalanceDiff
import unnamed.SendPluginLogIntents

internal class PendingBalanceDiffInfoViewModelOnSendLogClosure1x1(
    private val viewModel: PendingBalanceDiffInfoViewModel,
    private val accountBalanceDiff: AccountBalanceDiff
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.router
        val pluginId = accountBalanceDiff.pluginId
        val pluginTitle = accountBalanceDiff.pluginTitle
        val context = router.activityContextHolder.context
        // When the diff has no plugin id, no activity is started and the block simply returns.
        if (pluginId != null) {
            context.startActivity(
                SendPluginLogIntents.createIntent(
                    context = context,
                    pluginId = pluginId,
                    pluginTitle = pluginTitle,
                    refreshExtra = null
                )
            )
        }
    }
}
