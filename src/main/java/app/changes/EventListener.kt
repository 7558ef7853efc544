package app.changes

/**
 * Receives the changes posted to the [EventBus].
 */
interface EventListener {
    suspend fun onEvent(event: TimelineChange)
}
