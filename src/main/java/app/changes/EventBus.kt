package app.changes

/**
 * The app's bus of timeline changes: listeners subscribe and receive each posted change.
 */
interface EventBus {
    fun post(event: TimelineChange)

    fun subscribe(listener: EventListener)

    fun unsubscribe(listener: EventListener)

    fun register(listener: EventListener) = subscribe(listener)

    fun unregister(listener: EventListener) = unsubscribe(listener)
}
