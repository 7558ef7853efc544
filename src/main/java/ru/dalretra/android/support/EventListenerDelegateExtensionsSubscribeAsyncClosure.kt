/*
 * Suspend block meant to be launched in a coroutine. Each invoke calls subscribe on the
 * EventSubscriber captured at construction.
 */
package ru.dalretra.android.support

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.eventbus.EventSubscriber

/**
 * Подписывает listener на обработку событий.
 */
internal class EventListenerDelegateExtensionsSubscribeAsyncClosure(
    private val subscriber: EventSubscriber
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This runs in whichever coroutine launched the block.
        subscriber.subscribe()
    }
}
