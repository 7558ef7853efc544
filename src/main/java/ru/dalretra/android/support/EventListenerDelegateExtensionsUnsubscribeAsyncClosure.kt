/*
 * Suspend block meant to be launched in a coroutine. Each invoke calls unsubscribe on the
 * EventSubscriber captured at construction.
 */
package ru.dalretra.android.support

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.eventbus.EventSubscriber

/**
 * Отменяет подписку listener от обработки событий.
 */
internal class EventListenerDelegateExtensionsUnsubscribeAsyncClosure(
    private val subscriber: EventSubscriber
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This runs in whichever coroutine launched the block.
        subscriber.unsubscribe()
    }
}
