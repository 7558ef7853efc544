package ru.dalretra.mobile.domain.eventbus

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Подписка на [EventBus] через продюсера канала.
 * Подписчик отписывается в `awaitClose`, когда канал закрывается.
 */
internal class EventBusEventsEventsClosure<Event>(
  private val eventBus: EventBus,
) : suspend (ProducerScope<Event>) -> Unit {
  override suspend fun invoke(producerScope: ProducerScope<Event>) {
    val subscriber = EventChannelSubscriber(producerScope)
    // Subscribing before awaiting ensures no events are missed after collection starts.
    eventBus.subscribe(subscriber)
    // Suspends until the channel closes or the collector cancels, then removes the subscriber so
    // the bus stops sending to it.
    producerScope.awaitClose {
      eventBus.unsubscribe(subscriber)
    }
  }
}
