/*
 * Turns the remote config's isEnabled flag into a single emitted Boolean, fetched once per
 * collection.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import kotlinx.coroutines.flow.FlowCollector
import ru.dalretra.mobile.domain.remoteconfig.RemoteConfig

internal class InboxInteractorInboxEnabledFlowClosure2(
    private val interactor: InboxInteractor,
) : suspend (FlowCollector<Boolean>) -> Unit {

    override suspend fun invoke(flow: FlowCollector<Boolean>) {
        // The cast throws ClassCastException if the provider returns anything other than a
        // RemoteConfig.
        flow.emit((interactor.remoteConfigProvider.remoteConfig as RemoteConfig).fetch(5000L).isEnabled)
    }
}
